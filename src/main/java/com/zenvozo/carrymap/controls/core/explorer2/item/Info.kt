package com.zenvozo.carrymap.controls.core.explorer2.item

/**
 * Publisher details of a map, shown on its info screen.
 */
class Info(val name: String?) {
    /**
     * Every field may be null; isEmpty treats an empty string like null and ignores the name.
     */
    var publisher: String? = null
    var author: String? = null
    var company: String? = null
    var email: String? = null
    var url: String? = null
    var additionalInfo: String? = null
    var copyrightText: String? = null

    /** True when nothing beyond the name is known. */
    val isEmpty: Boolean
        get() = listOf(publisher, author, company, email, url, additionalInfo, copyrightText).all { it.isNullOrEmpty() }
}
