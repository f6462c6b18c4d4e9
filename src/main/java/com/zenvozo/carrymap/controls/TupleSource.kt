package com.zenvozo.carrymap.controls

/** Where the possible values of a field come from. */
enum class TupleSource {
    UNIQUE_VALUES,
    SUBTYPE,
    SUBTYPE_CHILD,
    DOMAIN
}
