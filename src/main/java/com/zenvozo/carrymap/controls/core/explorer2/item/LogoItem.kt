package com.zenvozo.carrymap.controls.core.explorer2.item

/** Item with a publisher logo. */
interface LogoItem : Item {
    /**
     * Unlike loadPreview, it declares no InterruptedException for Java callers.
     */
    fun loadLogo(width: Int, height: Int): Preview
}
