package com.zenvozo.carrymap.base.ui.screen.splash

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.zenvozo.ade.core.message.Message
import com.zenvozo.ade.core.util.file.FileUtils
import com.zenvozo.ade.ui.screen.Layout
import com.zenvozo.carrymap.base.core.Application
import com.zenvozo.carrymap.base.core.DeeplinkData
import com.zenvozo.carrymap.base.core.DeeplinkSubpath
import com.zenvozo.carrymap.base.ui.Activity
import com.zenvozo.carrymap.base.ui.screen.explorer.OpenActivity
import com.zenvozo.carrymap.base.ui.screen.main.MainActivity
import com.zenvozo.carrymap.sdk.geometry.GeoPoint
import com.zenvozo.carrymap.sdk.geometry.SpatialReference

/**
 * The program's start: copies the data the brand ships into the library, shows the splash
 * briefly, then opens the library. A deep link in the intent goes on as [DeeplinkData]; any
 * other data (a file to import) goes on as it came, its extension noted for the library's tab.
 */
@Layout(layoutName = "act_splash")
class SplashActivity : Activity() {

    /**
     * The handler uses the main looper, so `openLibrary` runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val openLibrary = Runnable { openLibrary() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The data the brand ships goes into the library first; a failed copy is tried again by
        // the library once storage access is granted.
        CopyFilesManager(this, activityDisposeHelper).copy(object : CopyFilesManager.Callback {
            override fun onError(message: Message) {
                // The error message is not shown. Both outcomes open the library after the same
                // delay.
                handler.postDelayed(openLibrary, SPLASH_DELAY_MILLIS)
            }

            override fun onEndCopy() {
                handler.postDelayed(openLibrary, SPLASH_DELAY_MILLIS)
            }
        })
    }

    override fun onDestroy() {
        // A posted open is removed so it cannot start the library after this activity is
        // destroyed.
        handler.removeCallbacks(openLibrary)
        super.onDestroy()
    }

    private fun openLibrary() {
        if (isFinishing) return
        val next = Intent(this, OpenActivity::class.java)
        // With no data, the library opens with no extras.
        intent?.data?.let { uri ->
            val subpath = DeeplinkSubpath.create(uri)
            if (subpath != null) {
                // A deep link without a readable point still opens the library, just without deep
                // link data.
                createDeeplinkData(subpath, uri)?.let {
                    next.putExtra(MainActivity.KEY_INTENT_DEEPLINK_DATA, it)
                }
            } else {
                // The extension is stored globally before the library starts, so it can pick its
                // tab.
                Application.importedType = FileUtils.getExtension(FileUtils.getFileName(uri))?.lowercase()
                next.setDataAndType(uri, intent.type)
                // Only the read grant bit of the incoming flags is passed on. It lets the library
                // read a content URI that was granted to the splash, and all other flags are
                // dropped.
                next.addFlags(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
        }
        startActivity(next)
        finish()
    }

    /**
     * A GEO link carries the point as x (longitude) and y (latitude) in degrees; without a
     * readable point it gives null.
     */
    private fun createDeeplinkData(subpath: DeeplinkSubpath, uri: Uri): DeeplinkData? {
        return when (subpath) {
            DeeplinkSubpath.GEO -> {
                // For example, `x=37.6` and `y=55.7` give `GeoPoint(37.6, 55.7)` on WGS 84. A
                // missing or non-numeric value gives null.
                val x = uri.getQueryParameter("x")?.toDoubleOrNull()
                val y = uri.getQueryParameter("y")?.toDoubleOrNull()
                if (x == null || y == null) {
                    null
                } else {
                    DeeplinkData.GEO(GeoPoint(x, y, SpatialReference.wgs84()), null)
                }
            }
        }
    }

    companion object {
        private const val SPLASH_DELAY_MILLIS = 1000L
    }
}
