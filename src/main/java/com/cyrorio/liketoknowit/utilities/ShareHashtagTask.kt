/*
 * Runs the same three phases as the collection share. First the loading indicator shows, then the
 * hero image is downloaded through Glide on a background thread. Finally, on the main thread, the
 * file is renamed and passed through ImageFileProvider to ShareUtilities.shareHashtag. A weak
 * reference to the activity is checked at each step.
 */
package com.cyrorio.liketoknowit.utilities

import android.os.AsyncTask

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

import java.io.File
import java.lang.ref.WeakReference

import models.StaticHashTag

/**
 * Downloads the hashtag's hero image, then opens the share sheet for the hashtag (a gift guide
 * when [isNewGiftGuide], under [giftGuideName]) with that image.
 */
class ShareHashtagTask(
    activity: BaseActivity,
    private val publisher: Publisher?,
    private val hashtag: StaticHashTag,
    private val isNewGiftGuide: Boolean = false,
    private val giftGuideName: String = ""
) : AsyncTask<Void, Void, File>() {

    private val mWeakReference: WeakReference<BaseActivity> = WeakReference(activity)

    override fun onPreExecute() {
        super.onPreExecute()
        (mWeakReference.get())?.showLoading()
    }

    override fun doInBackground(vararg params: Void): File? {
        return try {
            (mWeakReference.get())?.let {
                val sizedImage = NetworkImageHelper.get().getSizedImageWithFixedScaleURL(hashtag.heroImage ?: "", 300)
                Glide.with(it).load(sizedImage)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
            }
        } catch (t: Throwable) {
            // Any download failure yields null, so the share sheet never opens without an image.
            null
        }
    }

    override fun onPostExecute(result: File?) {
        val activity = (mWeakReference.get()) ?: return
        activity.hideLoading()
        result ?: return
        // The file name is the last path segment of the key: "gifts/holiday" gives "holiday", and
        // a key without '/' is used whole because lastIndexOf returns -1. A key ending in '/'
        // falls back to the downloaded file's name.
        val imageFile = File(result.parent, hashtag.key.substring(hashtag.key.lastIndexOf('/') + 1).ifEmpty { result.name })
        result.renameTo(imageFile)
        ShareUtilities.shareHashtag(
            ImageFileProvider.getUriForFile(activity, "com.cyrorio.liketoknowit.shareprovider", imageFile),
            publisher,
            hashtag,
            activity,
            isNewGiftGuide,
            giftGuideName
        )
    }
}
