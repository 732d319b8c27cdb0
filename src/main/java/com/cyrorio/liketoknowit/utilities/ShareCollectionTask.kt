/*
 * Downloads a collection's image off the main thread and hands the file to the share flow.
 * onPreExecute shows loading, doInBackground fetches the image through Glide, and onPostExecute
 * hides loading, renames the file and shares it through a content URI. The activity is held only
 * weakly, so a destroyed activity skips the steps that need it.
 */
package com.cyrorio.liketoknowit.utilities

import android.os.AsyncTask

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper
import com.cyrorio.liketoknowit.wishcollection.model.WishCollection

import java.io.File
import java.lang.ref.WeakReference

class ShareCollectionTask(activity: BaseActivity, private val deepLink: String, private val coll: WishCollection, private val imageUrl: String, private val type: String)
    : AsyncTask<Void, Void, File>() {

    /**
     * A weak reference lets the activity be collected while the download runs.
     */
    private val mWeakReference: WeakReference<BaseActivity> = WeakReference(activity)

    override fun onPreExecute() {
        super.onPreExecute()
        (mWeakReference.get())?.showLoading()
    }

    override fun doInBackground(vararg params: Void): File? {
        return try {
            (mWeakReference.get())?.let {
                // The image is requested through the helper's fixed-scale URL with 300, not the
                // raw URL.
                val sizedImage = NetworkImageHelper.get().getSizedImageWithFixedScaleURL(imageUrl, 300)
                // get() blocks this background thread until Glide has the file on disk.
                Glide.with(it).load(sizedImage)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
            }
        } catch (t: Throwable) {
            // Any failure, including a cleared activity, yields null, and onPostExecute then only
            // hides the loading indicator.
            null
        }

    }

    override fun onPostExecute(result: File?) {
        // If the activity is gone, the task returns without hiding loading or sharing.
        val activity = (mWeakReference.get()) ?: return

        activity.hideLoading()
        // With no file the loading indicator is hidden and nothing is shared.
        result ?: return
        // shareHash is preferred, and id must be non-null when it is absent; for "a/b/xyz" the
        // name is "xyz", and a value with no slash is kept whole because lastIndexOf returns -1.
        val imageName = (coll.shareHash ?: coll.id!!).run {
            substring(lastIndexOf('/') + 1)
        }
        val imageFile = File(result.parent, imageName)
        result.renameTo(imageFile)
        // Both ViewTracking values are asserted non-null, so sharing throws if either is unset.
        ShareUtilities.shareWishCollection(coll, deepLink, activity, ImageFileProvider.getUriForFile(activity, "com.cyrorio.liketoknowit.shareprovider", imageFile),ViewTracking.getPreviousView()!!, ViewTracking.currentTab!!, type)

    }
}
