/*
 * Runs as an AsyncTask in three phases. First the loading indicator shows, then the image download
 * blocks a background thread through Glide, and finally, on the main thread, the downloaded file
 * is renamed and shared. Only a weak reference to the activity is held, so each phase checks
 * whether the activity is still there.
 */
package com.cyrorio.liketoknowit.utilities

import android.os.AsyncTask

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.collections.api.responses.Collection
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.utilities.images.NetworkImageHelper

import java.io.File
import java.lang.ref.WeakReference

/**
 * Shares a creator's collection: downloads the hero image of [ltk] (the collection's cover post)
 * into the cache, then hands it with the collection's link to [ShareUtilities.shareCollection].
 * The creator-collection counterpart of [ShareCollectionTask].
 */
class ShareCollectionsTask(
    activity: BaseActivity,
    private val collection: Collection,
    private val ltk: LtkWithPublisher,
    private val type: String,
) : AsyncTask<Void, Void, File>() {

    private val mWeakReference: WeakReference<BaseActivity> = WeakReference(activity)

    override fun onPreExecute() {
        super.onPreExecute()
        (mWeakReference.get())?.showLoading()
    }

    /**
     * Glide's get() blocks until the file is in Glide's cache; a missing hero image becomes an
     * empty URL.
     */
    override fun doInBackground(vararg params: Void): File? {
        return try {
            (mWeakReference.get())?.let {
                val sizedImage = NetworkImageHelper.get().getSizedImageWithFixedScaleURL(ltk.ltk.heroImage ?: "", 300)
                Glide.with(it).load(sizedImage)
                    .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
            }
        } catch (t: Throwable) {
            // Any failure, or an activity that is gone, yields null, and no share follows.
            null
        }
    }

    override fun onPostExecute(result: File?) {
        val activity = (mWeakReference.get()) ?: return
        activity.hideLoading()
        // The loading indicator is hidden before this check, so a failed download still clears it.
        result ?: return
        // The image is named after the collection, so the shared file tells which list it shows.
        val imageFile = File(result.parent, collection.collectionId ?: result.name)
        result.renameTo(imageFile)
        // An absent previous view or tab is sent as an empty string.
        ShareUtilities.shareCollection(
            collection,
            ltk,
            activity,
            ImageFileProvider.getUriForFile(activity, "com.cyrorio.liketoknowit.shareprovider", imageFile),
            ViewTracking.getPreviousView() ?: "",
            ViewTracking.currentTab ?: "",
            type
        )
    }
}
