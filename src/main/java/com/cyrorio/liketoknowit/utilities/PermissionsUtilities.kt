/*
 * Checks and requests runtime storage permissions. Each request function passes its permission
 * list and its own request code to one helper. The helper drops what is already granted and asks
 * the Activity for the rest.
 */
package com.cyrorio.liketoknowit.utilities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionsUtilities {

    /**
     * The code comes back with the user's answer and tells which of the three requests the answer
     * belongs to.
     */
    const val REQUEST_EXTERNAL_STORAGE_READ = 101
    const val REQUEST_EXTERNAL_STORAGE_WRITE = 102
    const val REQUEST_EXTERNAL_STORAGE = 103

    @JvmField
    val PERMISSIONS_STORAGE_READ = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    @JvmField
    val PERMISSIONS_STORAGE_WRITE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmStatic
    fun isPermissionDenied(context: Context?, permission: String): Boolean =
        context == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun requestExternalStorageReadPermission(context: Context?) =
        request(context, PERMISSIONS_STORAGE_READ, REQUEST_EXTERNAL_STORAGE_READ)

    @JvmStatic
    fun requestExternalStorageWritePermission(context: Context?) =
        request(context, PERMISSIONS_STORAGE_WRITE, REQUEST_EXTERNAL_STORAGE_WRITE)

    @JvmStatic
    fun requestExternalStoragePermission(context: Context?) =
        request(context, PERMISSIONS_STORAGE_READ + PERMISSIONS_STORAGE_WRITE, REQUEST_EXTERNAL_STORAGE)

    /** Asks for the [permissions] that are not granted yet; only an Activity can ask. */
    private fun request(context: Context?, permissions: Array<String>, requestCode: Int) {
        val activity = context as? Activity ?: return
        // Example: with read granted and write not, the combined request asks only for write,
        // still under code 103.
        val missing = permissions.filter { isPermissionDenied(activity, it) }
        // When everything is already granted, no dialog is shown and no result arrives.
        if (missing.isNotEmpty()) ActivityCompat.requestPermissions(activity, missing.toTypedArray(), requestCode)
    }
}
