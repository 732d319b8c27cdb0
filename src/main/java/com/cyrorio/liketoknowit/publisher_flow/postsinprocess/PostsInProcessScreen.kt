/*
 * Shows the state of a user's uploads in three groups: failed uploads, uploads still sending, and
 * PostV3 posts from uiPostItems. PostsInProcessScreen collects these lists from
 * PostsInProcessViewModel. It shows an empty-state message when all three are empty and no refresh
 * is running. Otherwise it fills one LazyColumn through ShowFailed, ShowUploading and
 * ShowUiPostItems, in that order. Each uploading or post row is drawn by
 * PostsInProcessItemComposable, which pairs the item (a Progress or a PostV3) with a
 * PostsInProcessItemViewModel that supplies the title, subtitle and hero image. Cancelling runs
 * through the shared showCancelDialogFor state: a row sets it, the screen shows
 * CancelUploadDialog, and closing the dialog clears it.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.LtkAppVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.compose.video.listplayers.maxScrollFlingBehavior
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.nullIfEmpty
import models.PostV3
import models.PostsV3Response
import timber.log.Timber

/**
 * Screen entry point; the three list flows and the refresh flag are read here once and handed down
 * as plain values, so every helper below sees the same snapshot of the lists in a given
 * recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostsInProcessScreen(
    viewModel: PostsInProcessViewModel,
    onNavigateBack: () -> Unit
) {
    // uiPostItems uses collectAsState, which keeps collecting while the screen is in composition,
    // whereas the other three use collectAsStateWithLifecycle, which stops collecting when the
    // lifecycle drops below STARTED.
    val uiPostItems = viewModel.uiPostItems.collectAsState()
    val uiUploading = viewModel.uploading.collectAsStateWithLifecycle()
    val uiFailed = viewModel.failed.collectAsStateWithLifecycle()
    val uiIsRefreshing = viewModel.isRefreshingState.collectAsStateWithLifecycle()

    var hasScrolledOnImeAction = remember { mutableStateOf(false) }
    val context = LocalContext.current


    // A constant key means this effect runs once when the screen enters composition and is not
    // relaunched on recomposition, so refresh is called here only if isRefreshingState was already
    // true at that moment.
    LaunchedEffect("") {
        if (uiIsRefreshing.value) {
            hasScrolledOnImeAction.value = false
            viewModel.refresh()
        }
    }


    LtkAppVM.LtkScaffold(
        Modifier.UiTracking("scr_PostsInProcessScreen"),
        {
            PostsInProcessTopAppBar(title = "Uploads", onNavigationIconClick = {})
        }
    ) {
        // While a refresh is running and all lists are empty, neither the message nor the list is
        // drawn, so the empty-state text cannot appear before the refresh finishes.
        if (uiPostItems.value.isEmpty() && uiUploading.value.isEmpty() && uiFailed.value.isEmpty()) {
            if (!uiIsRefreshing.value) {
                NoUploadsMessage(modifier = Modifier.fillMaxSize())
            }
        } else {
            // onRefresh does nothing beyond setting isRefreshingState to true; that same flow
            // comes back through uiIsRefreshing and drives the spinner.
            PullToRefreshBox(
                modifier = Modifier
                    .UiTracking(
                        "pull_to_refresh_box",
                        "pull_to_refresh_box",
                        null,
                        "PullToRefreshBox",
                        "PullToRefreshBox",
                        "PostsInProcessScreen"
                    )
                    .fillMaxSize(),
                isRefreshing = uiIsRefreshing.value,
                onRefresh = {
                    viewModel.isRefreshingState.value = true
                }
            ) {
                // The order of the three helper calls fixes the order on screen: failed entries on
                // top, then active uploads, then post items.
                LazyColumn(
                    modifier = Modifier
                        .UiTracking("scrolling_content")
                        .fillMaxSize()
                        .background(RunwayColors.baseWhite)
                        .padding(horizontal = 8.dp),
                    state = rememberLazyListState(),
                    contentPadding = PaddingValues(vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    flingBehavior = maxScrollFlingBehavior()
                ) {
                    // The helpers are plain functions, not composables, so they receive the
                    // LazyColumn's LazyListScope explicitly in order to add items to it.
                    ShowFailed(
                        scope = this@LazyColumn,
                        viewModel = viewModel,
                        failed = uiFailed.value
                    )

                    ShowUploading(
                        scope = this@LazyColumn,
                        context = context,
                        viewModel = viewModel,
                        uploading = uiUploading.value
                    )

                    ShowUiPostItems(
                        scope = this@LazyColumn,
                        context = context,
                        viewModel = viewModel,
                        items = uiPostItems.value,
                        uploading = uiUploading.value
                    )
                }

            }
        }
    }

    // showCancelDialogFor holds a Pair of the item view model and its index, and only the first
    // part is used here; the dialog is drawn after the scaffold whenever the value is non-null.
    val cancelUpload = viewModel.showCancelDialogFor.value
    if (cancelUpload != null) {
        val itemViewModel = cancelUpload.first
        val title = itemViewModel.title.value
        // Dismiss and confirm both set showCancelDialogFor to null, which removes the dialog on
        // the next recomposition; confirm then calls cancel on the item view model captured in the
        // pair.
        CancelUploadDialog(
            itemTitle = title,
            onDismissRequest = {
                viewModel.showCancelDialogFor.value = null
            },
            onConfirm = {
                viewModel.showCancelDialogFor.value = null
                itemViewModel.cancel()
            }
        )
    }
}

/**
 * Adds one row per PostV3 keyed by its id, and returns early when the list is empty. The item view
 * model is taken from viewModel.itemViewModels at the same index, so that list must stay aligned
 * with items; a row whose index has no view model draws nothing.
 */
private fun ShowUiPostItems(
    scope: LazyListScope,
    context: Context,
    viewModel: PostsInProcessViewModel,
    items: List<PostV3> = emptyList(),
    uploading: SnapshotStateList<Progress>,
) {

    if (items.nullIfEmpty() == null) {
        return
    }
    scope.itemsIndexed(
        items,
        key = { _, item ->
            item.id
        }
    ) { index, item ->
        val itemViewModel = viewModel.itemViewModels.getOrNull(index)
        // The uploading list is passed along but is not used for these rows, because a PostV3 item
        // makes isUploadingActual false and skips the progress bar branch.
        if (itemViewModel != null) {
            ShowItem(
                context = context,
                item = item,
                viewModel = viewModel,
                itemViewModel = itemViewModel,
                index = index,
                uploading = uploading
            )
        }
    }

}

/**
 * Adds one row per active upload, keyed by uploadId.id, and does nothing for a null or empty list.
 * itemsIndexed numbers these rows from 0 within this group, which is what lets
 * PostsInProcessItemComposable find the row's own entry with uploading.getOrNull(index).
 */
private fun ShowUploading(
    scope: LazyListScope,
    context: Context,
    viewModel: PostsInProcessViewModel,
    uploading: SnapshotStateList<Progress>?
) {
    if (uploading == null) {
        return
    }
    if (uploading.nullIfEmpty() == null) {
        return
    }
    scope.itemsIndexed(
        uploading,
        key = { _, item ->
            item.entity.uploadId.id
        }
    ) { index, item ->
        Timber.d("uploadingPlusUiPostItems: uploading size ${uploading.size}")
        // For a Progress item this returns the item's own itemViewModel, remembered for the
        // lifetime of this keyed row.
        val itemViewModel = getItemViewModel(item, viewModel, index)
        ShowItem(
            context = context,
            item = item,
            viewModel = viewModel,
            itemViewModel = itemViewModel,
            index = index,
            uploading = uploading
        )
    }
}

/**
 * Adds failed uploads at the top. The key joins the upload id and timestamp with a "failed_"
 * prefix, so id 7 with timestamp 42 becomes "failed_7_42", and that prefix keeps the key from
 * matching an uploading row keyed by the bare id 7. Retry and dismiss are forwarded to the view
 * model with the upload they belong to.
 */
private fun ShowFailed(
    scope: LazyListScope,
    viewModel: PostsInProcessViewModel,
    failed: SnapshotStateList<FailedUpload>?
) {
    if (failed == null) {
        return
    }
    if (failed.nullIfEmpty() == null) {
        return
    }
    scope.itemsIndexed(
        failed,
        key = { _, it -> "failed_" + it.entity.uploadId.id + "_" + it.entity.uploadId.timestamp }
    ) { _, upload ->
        FailedUploadItem(
            upload = upload,
            onRetry = { viewModel.retryFailed(upload) },
            onDismiss = { viewModel.dismissFailed(upload) }
        )
    }
}

/**
 * Draws one failed upload as a single card row. The retryable flag chooses the second line of text
 * and whether the Retry link appears at all; Dismiss is shown in every case.
 */
@Composable
private fun FailedUploadItem(
    upload: FailedUpload,
    onRetry: () -> Unit,
    onDismiss: () -> Unit
) {
    Card(
        modifier = Modifier
            .UiTracking("card_FailedUpload")
            .fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = RunwayColors.baseWhite)
    ) {
        // Single row: image + text + retry/dismiss actions
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // image panel
            val context = LocalContext.current
            // The thumbnail is loaded by Coil from the upload's source URI. Because padding is
            // applied after size, the 56dp box keeps 8dp of spacing at its end, leaving a
            // 48dp-wide by 56dp-tall area for the cropped image.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(upload.entity.srcUri)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .size(56.dp)
                    .padding(end = 8.dp),
                contentScale = ContentScale.Crop
            )

            // text panel
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.upload_failed),
                    color = TextColors.stronger,
                    style = MaterialTheme.typography.bodyLarge
                )
                Text(
                    text = stringResource(
                        if (upload.retryable) R.string.upload_failed_tap_to_retry
                        else R.string.upload_failed_cannot_retry
                    ),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // Uploads that are not retryable get no Retry link, only the explanatory text and
            // Dismiss.
            if (upload.retryable) {
                Text(
                    text = stringResource(R.string.retry),
                    modifier = Modifier
                        .UiTracking("btn_RetryFailedUpload")
                        .clickable(onClick = onRetry)
                        .padding(horizontal = 8.dp),
                    color = TextColors.stronger,
                    textDecoration = TextDecoration.Underline,
                    textAlign = TextAlign.Start
                )
            }

            Text(
                text = stringResource(R.string.dismiss),
                modifier = Modifier
                    .UiTracking("btn_DismissFailedUpload")
                    .clickable(onClick = onDismiss)
                    .padding(horizontal = 8.dp),
                textDecoration = TextDecoration.Underline,
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * Wires a row's callbacks. Cancel stores the item view model and index in showCancelDialogFor,
 * which opens the dialog at screen level. Edit passes the whole postsV3Response together with the
 * row index. Delete acts only when the item is a PostV3 and does nothing for a Progress.
 */
@Composable
private fun ShowItem(
    context: Context,
    item: Any,
    viewModel: PostsInProcessViewModel,
    itemViewModel: PostsInProcessItemViewModel,
    index: Int,
    uploading: SnapshotStateList<Progress>
) {
    PostsInProcessItemComposable(
        item = item,
        viewModel = viewModel,
        itemViewModel = itemViewModel,
        index = index,
        uploading = uploading,
        onCancelClick = {
            viewModel.showCancelDialogFor.value = Pair(itemViewModel, index)
        },
        onEditClick = {
            itemViewModel.editOnClick(context, viewModel.postsV3Response, index)
        },
        onDeleteClick = {
            if (item is PostV3) itemViewModel.deleteOnClick(context, item)
        }
    )
}

/**
 * remember has no keys, so whatever view model is picked on the row's first composition is kept as
 * long as that row stays composed. A PostV3 takes viewModel.itemViewModels at the index, a
 * Progress takes its own itemViewModel, and anything else gets a new PostsInProcessItemViewModel
 * built with an empty string.
 */
@Composable
fun getItemViewModel(
    item: Any,
    viewModel: PostsInProcessViewModel,
    index: Int
): PostsInProcessItemViewModel {
    val itemViewModel = remember {
        (item as? PostV3)?.let { viewModel.itemViewModels[index] }
            ?: if (item is Progress) {
                item.itemViewModel
            } else {
                PostsInProcessItemViewModel("")
            }
    }
    return itemViewModel
}

/**
 * The title is centred inside a Text that fills 85% of the bar's width, and the navigation icon
 * slot is left empty.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostsInProcessTopAppBar(
    title: String,
    onNavigationIconClick: () -> Unit
) {
    TopAppBar(
        title = {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth(.85f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.titleMedium
            )
        },
        navigationIcon = {},
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = RunwayColors.baseWhite,
        )
    )
}


/**
 * The row layout depends on the item's type. A Progress gets a Cancel button and a progress bar
 * under the row. Anything else gets Edit and Delete links, shown only when the screen view model
 * reports the post as stuck.
 */
@Composable
fun PostsInProcessItemComposable(
    item: Any,
    viewModel: PostsInProcessViewModel,
    itemViewModel: PostsInProcessItemViewModel,
    index: Int,
    uploading: SnapshotStateList<Progress>,
    onCancelClick: () -> Unit,
    onEditClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier,
) {

    Card(
        modifier = modifier
            .UiTracking("card_PostsInProcessItem")
            .fillMaxWidth()
            .background(RunwayColors.baseWhite),
        shape = MaterialTheme.shapes.medium,
        colors =
            CardDefaults.cardColors(
                containerColor = RunwayColors.baseWhite,
            )
    ) {
        Column() {
            // A Progress row uses 0dp bottom padding because the progress bar below supplies its
            // own 8dp of vertical padding.
            val isUploadingActual = item is Progress
            Row(
                modifier = Modifier
                    .padding(
                        start = 10.dp,
                        top = 10.dp,
                        end = 10.dp,
                        bottom = if (isUploadingActual) 0.dp else 10.dp
                    )
                    .height(IntrinsicSize.Min),
                verticalAlignment = Alignment.Top,
            ) {
                // A fixed 75dp square holds the hero image, with Crop scaling so images of any
                // aspect ratio fill it.
                Box(
                    modifier = Modifier
                        .size(75.dp)
                        .background(RunwayColors.baseWhite),
                    contentAlignment = Alignment.Center,
                ) {
                    // Starts resolving the hero image of an upload that has none yet
                    remember { setProgressImageUrl(item, viewModel) }
                    val context = LocalContext.current
                    // A PostV3 uses its own heroImage, a Progress uses the heroImage stored on its
                    // item view model, and any other item type gets an empty string.
                    val imageUrl = if (item is PostV3) {
                        item.heroImage
                    } else if (isUploadingActual) {
                        (item as Progress).itemViewModel.heroImage
                    } else {
                        ""
                    }

                    AsyncImage(
                        model =
                            ImageRequest
                                .Builder(context)
                                .data(imageUrl)
                                .crossfade(true)
                                .build(),
                        contentDescription = itemViewModel.title.value,
                        modifier = Modifier
                            .UiTracking("img_itemHeroImage")
                            .fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                Spacer(modifier = Modifier.width(20.dp))
                Column(
                    modifier = Modifier
                        .weight(1f),
                ) {
                    Text(
                        text = itemViewModel.title.value,
                        modifier = Modifier.UiTracking("txt_ItemTitle"),
                        style = MaterialTheme.typography.titleSmall
                    )
                    // Only show subtitle if not blank
                    if (itemViewModel.subtitle.value.isNotBlank()) {
                        Text(
                            text = itemViewModel.subtitle.value,
                            modifier = Modifier.UiTracking("txt_ItemSubtitle"),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    if (isUploadingActual) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // The button receives onCancelClick both as its onClick and through a
                        // clickable modifier; either path only opens the confirmation dialog and
                        // does not cancel directly.
                        OutlinedButton(
                            modifier = Modifier
                                .UiTracking("btn_UploadCancel")
                                .fillMaxWidth()
                                .height(40.dp)
                                .clickable(onClick = onCancelClick),
                            onClick = onCancelClick,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = TextColors.stronger),
                            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp)
                        ) {
                            Text(text = "Cancel")
                        }
                    } else {
                        val id = (item as? PostV3)?.id
                        // id is null when the item is not a PostV3; in that case isStuck decides
                        // whether the links are shown.
                        val isStuck = itemViewModel.postsInProcessViewModel.isStuck(id)
                        if (isStuck) {
                            // edit/delete buttons
                            Row(modifier = Modifier.padding(top = 4.dp)) {
                                Text(
                                    text = stringResource(R.string.edit),
                                    modifier = Modifier.UiTracking("btn_EditStuckPost")
                                        .clickable(onClick = onEditClick).padding(end = 8.dp),
                                    textDecoration = TextDecoration.Underline,
                                    textAlign = TextAlign.Start,
                                )
                                Text(
                                    text = stringResource(R.string.delete),
                                    modifier = Modifier.UiTracking("btm_DeleteStuckPost")
                                        .clickable(onClick = onDeleteClick),
                                    textDecoration = TextDecoration.Underline,
                                    textAlign = TextAlign.Start,
                                )
                            }
                        }
                    }
                }
            }
            if (isUploadingActual) {
                // getOrNull returns null instead of throwing when the uploading list has shrunk
                // since this row was laid out, and in that case the bar is skipped.
                val uploadProgress = uploading.getOrNull(index)
                if (uploadProgress != null) {
                    // Each upload has its own progress flow, so the bar recomposes on progress
                    // changes without recomposing the whole list.
                    val progress = uploadProgress.progressStateFlow.collectAsStateWithLifecycle()
                    // This runs on every recomposition of the row and refreshes the item view
                    // model's title and subtitle from the current upload state.
                    itemViewModel.setTitleAndSubtitle(uploadProgress)
                    // The progress value is divided by 100 to reach the 0–1 range the indicator
                    // expects, so a value of 45 draws a bar 45% full.
                    LinearProgressIndicator(
                        modifier = Modifier
                            .UiTracking("progressbar_for_upload")
                            .fillMaxWidth()
                            .padding(horizontal = 10.dp, vertical = 8.dp),
                        progress = { progress.value.floatValue / 100f },
                        color = TextColors.stronger,
                        trackColor = RunwayColors.baseGreyBlue50,
                        drawStopIndicator = {},
                    )
                }
            }
        }
    }
}

/**
 * Returns null for anything that is not a Progress, and returns the existing heroImage when it is
 * not blank. Otherwise, if the upload already has a postId, it asks the screen view model to
 * resolve the hero image for a one-post response holding only that id. Its caller wraps it in
 * remember, so this runs once per row in composition.
 */
private fun setProgressImageUrl(
    item: Any,
    viewModel: PostsInProcessViewModel
): String? {
    if (item !is Progress) {
        return null
    }
    if (item.itemViewModel.heroImage.nullIfBlank() != null) {
        return item.itemViewModel.heroImage
    }
    val postId = item.entity.postId
    if (postId != null) {
        // The callback ignores its argument and reads the hero image back from this same
        // postsResponse object. It writes the image only if none was set in the meantime, and
        // falls back to an empty string when the list or image is missing. The function returns
        // whatever heroImage holds at the moment it returns.
        val postsResponse = PostsV3Response().apply {
            posts = mutableListOf(PostV3(id = postId))
        }
        viewModel.resolveNoHeroImages(postsResponse) { _ ->
            if (item.itemViewModel.heroImage.nullIfBlank() == null) {
                item.itemViewModel.heroImage = postsResponse.posts?.getOrNull(0)?.heroImage ?: ""
            }
        }
    }
    return item.itemViewModel.heroImage
}

/**
 * Centred text shown when all three lists are empty; the 50dp vertical padding keeps it away from
 * the top bar.
 */
@Composable
fun NoUploadsMessage(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(id = R.string.no_uploads_in_queue),
            modifier = Modifier
                .UiTracking("txt_NoUploadsMessage")
                .fillMaxWidth()
                .padding(vertical = 50.dp),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center
        )
    }
}

// Dialog to confirm discarding an in-process upload
@Composable
fun CancelUploadDialog(
    itemTitle: String,
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit
) {
    // Confirm and Cancel map to onConfirm and onDismissRequest; a tap outside the dialog or a back
    // press also calls onDismissRequest. The item title is formatted into the confirmation
    // message.
    AlertDialog(
        modifier = Modifier.UiTracking("dialog_CancelUpload"),
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(text = "Confirm") }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) { Text(text = "Cancel") }
        },
        title = {
            Text(text = "Discard upload")
        },
        text = {
            Text(text = stringResource(R.string.are_you_sure_you_want_to_discard, itemTitle))
        }
    )
}
