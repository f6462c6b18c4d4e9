/*
 * Maps an incoming deep link back to a known subpath, or to null if there is no base, the base is
 * not present in the link, or nothing matches.
 */
package com.zenvozo.carrymap.base.core

import android.net.Uri
import com.zenvozo.ade.core.ADE

enum class DeeplinkSubpath(val subpath: String) {
    GEO("geo")
    ;

    companion object {

        fun create(deeplink: Uri): DeeplinkSubpath? {
            val deeplinkString = deeplink.toString()
            val deeplinkBase = (ADE.getContext() as Application).brendData.deepLinkBase?.toString()
                ?: return null

            if (!deeplinkString.contains(deeplinkBase))
                return null

            // The query and the base are stripped, so a link made of the base followed by
            // geo?x=1&y=2 leaves "geo" to match.
            val subpathString: String = deeplink.buildUpon()
                .clearQuery()
                .build()
                .toString()
                .replace(deeplinkBase, "")

            return values().find { it.subpath == subpathString }
        }

    }

}
