package com.zenvozo.elitemapsdk

/**
 * Why the controls are laid out again.
 */
enum class LayoutInput {
    /** The controls or the map view changed. */
    regular,

    /** The identify panel moved, so the bottom controls move with it. */
    respectingIdentify,
}
