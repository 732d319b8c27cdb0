/*
 * Receives failed upload entities from a flow and asks the fragment to show a retry-or-cancel
 * dialog, unless one is already recorded for an upload with the same image timestamp.
 * Deduplication uses the showingDialog collection held on CreatorWebViewFragment itself, so it is
 * shared across observer instances.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import androidx.fragment.app.FragmentActivity

import com.cyrorio.liketoknowit.app.UploadEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collects failed uploads and shows the retry dialog once per image timestamp.
 */
internal class UploadFailObserver(
    private val scope: CoroutineScope,
    private val fragment: CreatorWebViewFragment,
    private val activity: FragmentActivity
    ) : FlowCollector<UploadEntity> {
    /**
     * Entities are matched by image timestamp only, so a later failure with a different id but the
     * same timestamp is skipped.
     */
    override suspend fun emit(value: UploadEntity) {
        //check if we've already shown dialog for this change
        Timber.d("creatorWebView: uploadfail: showingDialog: ${CreatorWebViewFragment.showingDialog.joinToString { it.uploadId.id }}")
        if (CreatorWebViewFragment.showingDialog.find {
                it.uploadId.imageTimestamp == value.uploadId.imageTimestamp
            } == null) {
            Timber.d("creatorWebView: uploadfail: haven't showed retry dialog for this upload, ${value.uploadId.imageTimestamp}, ${value.uploadId.id}" )
            // The entity is recorded before the dialog opens, and the collection is reassigned to
            // a new one containing it rather than changed in place.
            CreatorWebViewFragment.showingDialog = CreatorWebViewFragment.showingDialog + value
            fragment.showRetryCancelDialog(activity, value)
        } else {
            Timber.d("creatorWebView: uploadfail: already showed retry dialog for this upload" )
        }
    }
}
