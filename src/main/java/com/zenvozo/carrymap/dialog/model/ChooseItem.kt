package com.zenvozo.carrymap.dialog.model

/**
 * One choice of a choose dialog: the text shown, and the value reported when it is picked.
 */
data class ChooseItem(val title: String, val tag: Any)
