package com.zenvozo.carrymap.dialog.presenter

/**
 * Gets the tag of the item picked in a choose dialog.
 */
interface ChooseItemListener {
    /**
     * Gets the tag of the picked ChooseItem, not its title.
     */
    fun onItemSelected(item: Any)
}
