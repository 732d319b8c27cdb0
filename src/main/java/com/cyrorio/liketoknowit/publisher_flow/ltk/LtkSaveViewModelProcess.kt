/*
 * The two final steps of saving a post: one for drafts, and one for posts that were published,
 * scheduled or edited. Each logs the saved post and shows a toast through the view model's
 * ToastFactory. Each then finishes the Activity when the given Context is one; a non-Activity
 * context leaves the screen open.
 */
package com.cyrorio.liketoknowit.publisher_flow.ltk

import android.app.Activity
import android.content.Context
import com.cyrorio.liketoknowit.R
import models.CreatorPostResponse
import models.createpost.response.UpdatePostResponse
import timber.log.Timber

/**
 * Main-thread end of a save kept as a draft: tells the creator and goes back to the dashboard.
 */
internal fun processDraftCoroutine(
    context: Context,
    viewModel: LtkSaveViewModel,
    isGiftGuide: Boolean,
    ltkResponse: CreatorPostResponse
) {
    Timber.d("upload: draft saved, id: %s, gift guide: %s", ltkResponse.post?.id, isGiftGuide)
    viewModel.toastFactory.showMessage(R.string.post_saved_to_drafts)
    (context as? Activity)?.finish()
}

/**
 * Main-thread end of a publish, schedule or edit: sends the publish event, starts polling the
 * posts so a processed video shows once it is ready, tells the creator and goes back to the
 * dashboard.
 */
internal fun processUpdateCoroutine(
    currentLtk: UpdatePostResponse?,
    ltkResponse: CreatorPostResponse,
    viewModel: LtkSaveViewModel,
    isGiftGuide: Boolean,
    context: Context
) {
    val post = ltkResponse.post
    Timber.d("upload: post saved, id: %s, was: %s, state: %s", post?.id, currentLtk?.post?.state, post?.state)
    viewModel.emitEventPublishing(isGiftGuide, post?.title, post?.profileId)
    viewModel.videoPollingManager.startPolling(context)
    // Only a post whose state is exactly scheduled gets the scheduled message; any other state, or
    // a null post, gets the published message.
    viewModel.toastFactory.showMessage(
        if (post?.state == "scheduled") R.string.post_scheduled else R.string.post_published_successfully
    )
    (context as? Activity)?.finish()
}
