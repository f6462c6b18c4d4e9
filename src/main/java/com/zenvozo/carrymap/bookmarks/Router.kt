package com.zenvozo.carrymap.bookmarks

import android.os.Bundle

/**
 * Opens the bookmark screens for the host, which receives their results.
 */
interface Router {
    fun startActivityForResult(inputClass: Class<*>, bundle: Bundle, requestCode: Int)
}
