/*
 * Launches one coroutine that takes the latest activity and downloads the hero image in the
 * background through Glide. It then switches to the main thread to rename the file and call
 * ShareUtilities.shareProduct.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Activity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import common.CoroutineScope.ioScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Shares a post, or the product [productId] of it: the post's image is downloaded to the cache,
 * then the share sheet of the latest activity opens with the image and the post's link.
 * Creating the task starts it.
 */
class ShareTask(private val ltk: LtkWithPublisher, private val productId: String? = null) {

    init {
        ioScope.launch {
            // The activity is read once at the start; with no activity, nothing is shared.
            val activity = RsApplication.appBase.latestActivity ?: return@launch
            val image = try {
                ltk.ltk.heroImage?.takeIf { it.isNotBlank() }?.let { url ->
                    Glide.with(activity.applicationContext).downloadOnly().load(url)
                        .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                }
            } catch (e: Exception) {
                // A failed download is logged, and the share goes on without an image.
                Timber.w(e, "ShareTask: image download failed")
                null
            }
            withContext(Dispatchers.Main) { share(activity, image) }
        }
    }

    private fun share(activity: Activity, image: File?) {
        // The activity may have closed during the download.
        if (activity.isFinishing) return
        // Example: a post with id "abc" is shared as ltk_abc.jpg.
        val file = image?.let { downloaded ->
            File(downloaded.parentFile, "ltk_${ltk.ltk.id}.jpg").also { downloaded.renameTo(it) }
        }
        // Without an image, the share gets Uri.EMPTY.
        val uri = file?.let { ImageFileProvider.getUriForFile(activity, ImageFileProvider.AUTHORITY, it) }
            ?: android.net.Uri.EMPTY
        // A null productId is passed as an empty string.
        ShareUtilities.shareProduct(ltk, uri, activity, productId ?: "")
    }
}
