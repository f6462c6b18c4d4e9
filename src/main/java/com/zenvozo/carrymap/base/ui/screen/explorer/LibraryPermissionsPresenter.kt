package com.zenvozo.carrymap.base.ui.screen.explorer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.zenvozo.carrymap.base.R

/**
 * Asks for the storage access that the library needs when the program writes to shared storage:
 * the write permission before API 30, all-files access from API 30.
 */
class LibraryPermissionsPresenter {

    companion object {

        /**
         * Shared by check and handleResult so that this presenter's answers can be told apart.
         */
        private const val REQUEST_CODE_STORAGE = 0x5A7

        /**
         * True when the program requests broad storage access, so the library writes to shared
         * storage and needs it granted.
         */
        fun needsToWriteExternalStorage(context: Context): Boolean {
            // Reads the program's own manifest, so the result depends on what it requests, not on
            // what is granted.
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            // With no requested permissions there is nothing to ask for.
            val permissions = info.requestedPermissions ?: return false
            // From API 30, broad writing to shared storage is granted only through all-files
            // access.
            return if (Build.VERSION.SDK_INT >= 30) {
                permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }

        private fun isGranted(activity: Activity): Boolean =
            if (Build.VERSION.SDK_INT >= 30) {
                // All-files access is not a runtime permission, so it is checked this way instead.
                Environment.isExternalStorageManager()
            } else {
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED
            }

        /** Asks for the access when it is needed and not granted yet. */
        fun check(activity: Activity) {
            // Nothing is asked when the manifest doesn't request the access or it is already
            // granted.
            if (!needsToWriteExternalStorage(activity) || isGranted(activity)) {
                return
            }
            if (Build.VERSION.SDK_INT >= 30) {
                // Cancel shows the missing-access message at once, because no result comes back.
                MaterialDialog.Builder(activity)
                    .content(R.string.msg_manage_external_storage_alert)
                    .positiveText(R.string.dlg_btn_ok)
                    .negativeText(R.string.dlg_btn_cancel)
                    .onPositive { _, _ ->
                        val intent = Intent(
                            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                            Uri.parse("package:" + activity.packageName)
                        )
                        try {
                            // Opens the settings page for this program's own all-files access.
                            activity.startActivityForResult(intent, REQUEST_CODE_STORAGE)
                        } catch (e: Exception) {
                            // If that page can't be opened, the general all-files access list is
                            // opened instead.
                            activity.startActivityForResult(
                                Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION),
                                REQUEST_CODE_STORAGE
                            )
                        }
                    }
                    .onNegative { _, _ -> handleResult(activity, REQUEST_CODE_STORAGE) }
                    .show()
            } else {
                // A runtime request; the screen must pass the answer to handleResult.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_CODE_STORAGE
                )
            }
        }

        /**
         * Called with the answer to any request of the screen; for this presenter's request it
         * tells the user when the access is still missing.
         */
        fun handleResult(activity: Activity, requestCode: Int) {
            // Answers to other requests are ignored, and once the access is granted the user is
            // told nothing.
            if (requestCode != REQUEST_CODE_STORAGE || isGranted(activity)) {
                return
            }
            // The message names what the user must grant on this API level.
            val message = if (Build.VERSION.SDK_INT >= 30) {
                R.string.msg_manage_external_storage_not_allowed
            } else {
                R.string.msg_no_storage_permission
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
        }
    }
}
