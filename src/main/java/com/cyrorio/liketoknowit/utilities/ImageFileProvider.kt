/*
 * Gives content URIs for cached image files so that other apps can read them. The authority passed
 * in must match the provider in the manifest, and a file outside the provider's configured paths
 * makes getUriForFile throw.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Shares the images the app downloads to its cache with the apps a post or product is shared to
 * (authority "com.cyrorio.liketoknowit.shareprovider", the FileProvider of the manifest).
 */
class ImageFileProvider : FileProvider() {
    companion object {
        const val AUTHORITY = "com.cyrorio.liketoknowit.shareprovider"

        fun getUriForFile(context: Context, authority: String, file: File): Uri =
            FileProvider.getUriForFile(context, authority, file)
    }
}
