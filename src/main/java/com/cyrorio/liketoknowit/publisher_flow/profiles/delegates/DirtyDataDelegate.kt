/*
 * Sub-screens hand the profile editor a new background or avatar bitmap with its file path, or new
 * about-you text.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.delegates

import android.graphics.Bitmap

/**
 * The profile editor, which takes the edits made on its sub-screens.
 */
interface DirtyDataDelegate {
    fun setBackgroundBitmapUrl(bitmap: Bitmap, path: String)
    fun setAvatarBitmapUrl(bitmap: Bitmap, path: String)
    fun setAboutYouText(text: String)
}
