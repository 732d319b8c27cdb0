/*
 * Exposes the lists page's paging cursor and cache clearing, both held by the Koin-injected
 * WishCollectionRepository, so each read goes to the repository and nothing is kept here. Sharing
 * a list takes one of two paths: ShareCollectionTask with an image when a BaseActivity and a
 * non-blank image exist, else a plain-text link through the system chooser.
 */
package com.cyrorio.liketoknowit.wishcollection.collectionsviewer

import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.utilities.ShareCollectionTask
import com.cyrorio.liketoknowit.wishcollection.WishCollectionRepository
import com.cyrorio.liketoknowit.wishcollection.model.WishCollectionPlusTopImagesLegacy
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The "My lists" page: paging state of the user's wish collections (kept by the repository) and
 * sharing a collection by its share hash.
 */
class WishCollectionsViewerViewModel(application: Application) : AndroidViewModel(application), KoinComponent {

    /**
     * Koin's inject is lazy, so the repository is looked up on first use rather than when the view
     * model is built.
     */
    private val wishCollectionRepository: WishCollectionRepository by inject()

    /** Cursor of the next page of collections; empty when every page is loaded. */
    val nextPageWishCollections: String
        get() = wishCollectionRepository.nextPageWishCollections

    val isThereMoreData: Boolean
        get() = nextPageWishCollections.isNotEmpty()

    fun clearNextPageWishCollections() {
        wishCollectionRepository.clearNextPageWishCollections()
    }

    /** Drops every cached collection and wish, so the next fetch reads from the server. */
    fun clearData() {
        wishCollectionRepository.clearCacheOfAllDataAndInfo()
    }

    /**
     * Shares the collection as a "sharedcollection" app link carrying [shareHash], with the first
     * product image of [legacyItem] attached. Without an image, or outside an app activity, the
     * link is shared as text. [lifecycleOwner] and [collectionId] are the callers' screen and
     * collection; the share itself needs neither.
     */
    fun shareCollection(
        context: Context,
        legacyItem: WishCollectionPlusTopImagesLegacy,
        shareHash: String,
        lifecycleOwner: LifecycleOwner?,
        collectionId: String,
        displayName: String
    ) {
        val deepLink = "$SHARED_COLLECTION_LINK$shareHash"
        // Blank URLs are skipped, so a list whose first URL is blank still uses the next one; with
        // none left the text path runs.
        val imageUrl = legacyItem.wishCollectionImageUrls.firstOrNull { it.isNotBlank() }
        val activity = context.findBaseActivity()
        if (activity != null && imageUrl != null) {
            ShareCollectionTask(activity, deepLink, legacyItem.wishCollection, imageUrl, SHARE_TYPE).execute()
        } else {
            // A blank display name sends the bare link; otherwise the name goes on the line above
            // it.
            val text = if (displayName.isBlank()) deepLink else "$displayName\n$deepLink"
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            // An activity context can start the chooser directly; any other context needs
            // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
            context.startActivity(
                Intent.createChooser(intent, context.getString(R.string.share))
                    .apply { if (context !is android.app.Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        }
    }

    private fun Context.findBaseActivity(): BaseActivity? {
        var current: Context? = this
        // Unwraps ContextWrapper layers until a BaseActivity appears; a context that wraps nothing
        // further, such as the base of an Application, ends the walk with null.
        while (current != null) {
            if (current is BaseActivity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    companion object {
        /** Opened by AppUrlRouter's "sharedcollection" route, which reads the hash after it. */
        const val SHARED_COLLECTION_LINK = "ltk://sharedcollection/"
        const val SHARE_TYPE = "list"
    }
}
