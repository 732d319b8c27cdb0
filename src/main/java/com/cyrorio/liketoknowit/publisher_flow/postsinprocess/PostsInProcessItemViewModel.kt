/*
 * Backs one row of the in-process posts list, where the row wraps either a PostV3 the server is
 * still processing or a local upload Progress. Construction fills the image fields and texts from
 * whichever of the two types the item is. Each read of title or subtitle recomputes both texts, so
 * they follow the deleted-post list, the stuck check and the live upload percentage. The row
 * actions fetch a post and open the editor, confirm and remove a draft and then refetch the list,
 * or cancel an active upload through the shared upload objects.
 */
package com.cyrorio.liketoknowit.publisher_flow.postsinprocess

import android.content.Context
import android.content.Intent

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import api.posts.Posts.Companion.Includes.MEDIA_OBJECTS
import api.posts.Posts.Companion.Includes.PRODUCTS
import api.posts.Posts.Companion.Includes.PRODUCT_MEDIA_OBJECTS
import api.posts.Posts.Companion.Includes.PROFILES

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.app.KotlinExtensions.startActivityForResult
import com.cyrorio.liketoknowit.publisher_flow.InfluencerActivity
import com.cyrorio.liketoknowit.publisher_flow.api.LtkWebApiHelper
import com.cyrorio.liketoknowit.publisher_flow.api.response.LtkDataLtk
import com.cyrorio.liketoknowit.publisher_flow.createpost.HighlightButton
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.ltk.LtkSaveViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.DraftStatus
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.Progress
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadFileRequestBodyViewModel
import com.cyrorio.liketoknowit.publisher_flow.progressrequestbody.UploadId
import com.cyrorio.liketoknowit.publisher_flow.upload.MediaUploadManager
import com.cyrorio.liketoknowit.startup.ActiveUploadsStartup
import com.cyrorio.liketoknowit.utilities.GsonRs
import com.cyrorio.liketoknowit.utilities.ResourceManager

import common.CoroutineScope
import common.api.Api

import java.io.File

import kotlinx.coroutines.launch

import models.CreatorPostResponse
import models.Post
import models.PostV3
import models.PostsV3Response

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * The item is typed Any, and only PostV3 and Progress are handled; any other type leaves heroImage
 * empty, localImage null and both texts empty.
 */
class PostsInProcessItemViewModel(
        var item: Any,
        var posts: PostsV3Response? = null
): KoinComponent {

    private val api: Api by inject()
    private val resourceManager: ResourceManager by inject()
    /**
     * Used for the stuck check on server posts and for reporting the end of an upload in cancel.
     */
    val postsInProcessViewModel: PostsInProcessViewModel by inject()

    /**
     * Holds the server image URL for a PostV3 row and stays empty for a Progress row, which shows
     * localImage instead.
     */
    var heroImage by mutableStateOf("")
    var localImage by mutableStateOf<File?>(null)
    var uploadId by mutableStateOf<UploadId?>(null)
    var isProgress by mutableStateOf(false)

    private val _title = mutableStateOf("")
    private val _subtitle = mutableStateOf("")
    /**
     * The getter refreshes both texts before returning the state, so a Compose read always sees
     * current wording; assignments to this property do not change _title, which only
     * setTitleAndSubtitle writes.
     */
    var title: MutableState<String>
        get() {
            setTitleAndSubtitle()
            return _title
        }
        set(value) {}
    var subtitle: MutableState<String>
        get() {
            setTitleAndSubtitle()
            return _subtitle
        }
        set(value) {}

    /**
     * Runs after the property initializers, so the Compose states exist before setFields writes
     * them; the injected dependencies resolve on first use inside these calls.
     */
    init {
        setAllFields()
    }

    // The comparison result is not used.
    fun eq(other: PostsInProcessItemViewModel) {
        if (item.javaClass == other.javaClass &&
                heroImage.eq(other.heroImage) &&
                localImage?.toString().eq(other.localImage?.toString())) {
            uploadId?.id?.eq(other.uploadId?.id)
        }
    }

    private fun setAllFields() {
        Timber.d("uploadpip: ItemViewModel is Progress? ${item is Progress}")
        setFields()
        setTitleAndSubtitle()
    }

    private fun setFields() {
        // Copying the var into a local val lets the when branches smart-cast it, which a mutable
        // property does not allow.
        when(val item = item) {
            is PostV3 -> setFields(item)
            is Progress -> setFields(item)
        }
    }

    private fun setFields(item: PostV3) {
        heroImage = item.heroImage ?: ""
        localImage = null
    }

    private fun setFields(item: Progress) {
        Timber.d("uploadpip: Progress setFields(${item.entity.uploadId}")
        // Only the first Progress sets the id, so a later call keeps the id that cancel will act
        // on.
        if(uploadId == null) {
            uploadId = item.entity.uploadId
        }
        heroImage = ""
        // The preview comes from a cached file found by the upload's image timestamp and is null
        // when no such file is in the cache.
        localImage = getTempFile(item.entity.uploadId)
    }

    fun setTitleAndSubtitle() {
        when (val item = item) {
            is PostV3 -> setTitleAndSubtitle(item)
            is Progress -> setTitleAndSubtitle(item)
        }
    }

    private fun setTitleAndSubtitle(item: PostV3) {
        val postIdPipDeleted = item.id
        // The deleted check comes first, so a post id that is both deleted and stuck shows the
        // deleting texts.
        if (AppConfig.getPIPDeleted().contains(postIdPipDeleted)) {
            _title.value = resourceManager.application()
                .getString(R.string.delete_post)
            _subtitle.value = resourceManager.application()
                .getString(R.string.deleting_post_on_server)
        } else {
            val postIdStuck = item.id

            val isStuck = postsInProcessViewModel.isStuck(postIdStuck)
            if (isStuck) {
                _title.value = resourceManager.application()
                    .getString(R.string.upload_failed)
                _subtitle.value = resourceManager.application()
                    .getString(R.string.please_review_your_post)
            } else {
                _title.value = resourceManager.application()
                    .getString(R.string.processing)
                _subtitle.value = resourceManager.application()
                    .getString(R.string.posts_immediately)
            }
        }
    }

    fun setTitleAndSubtitle(item: Progress) {
        // The percentage is truncated rather than rounded, so 42.9 shows as 42%; any exception
        // while reading the progress leaves the title empty.
        val progressString = try {
            resourceManager.getString(R.string.uploading) + ": ${item.progressStateFlow.value.floatValue.toInt()}%"
        } catch (e: Exception) {
            ""
        }
        _title.value = progressString
        _subtitle.value = ""
    }

    fun editOnClick(context: Context, posts: PostsV3Response, index: Int) {
        val intent = Intent(context, InfluencerActivity::class.java)
        // NEW_TASK lets the activity start from a context that is not an activity, and CLEAR_TOP
        // removes activities above an existing InfluencerActivity in the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK

        CoroutineScope.mainScope.launch {
            // A null list or an out-of-range index yields an empty id, which is still sent as the
            // one requested id.
            val postId = posts.posts?.getOrNull(index)?.id ?: ""
            val includes = listOf(PROFILES, PRODUCTS, MEDIA_OBJECTS, PRODUCT_MEDIA_OBJECTS)
            // The fetch suspends on the main scope; the JSON is parsed into a CreatorPostResponse
            // and converted to LtkDataLtk, then passed to the editor as a Gson string with request
            // code 15.
            val json = api.posts.fetchPostsFromV3PostsApi(postIds = listOf(postId), includes = includes, limit = 24, state = "publish_pending_content_validation")

            val creatorPostResponse = CreatorPostResponse().fromJsonString(json)
            val ltkDataLtk = LtkDataLtk().toLtkDataLtk(creatorPostResponse)

            intent.putExtra("LTK_TO_EDIT_JSON", GsonRs.gsonRs.toJson(ltkDataLtk))
            intent.putExtra("EDIT_TYPE", InfluencerActivity.Companion.EditType.POST)
            intent.startActivityForResult(context, 15)
        }
    }

    fun deleteOnClick(context: Context, item: PostV3) {
        val yes = context.getString(R.string.yes)
        val no = context.getString(R.string.no_stay)
        val basicString = "${context.getString(R.string.delete)}: ${context.getString(R.string.generic_are_you_sure)}"
        // The left button closes the dialog without action; only the right, highlighted button
        // starts the removal.
        YesNoMaybeDialog(
            context = context,
            runOnLeft = {},
            runOnRight = {
                CoroutineScope.mainScope.launch {
                    val ltkSaveViewModel = LtkSaveViewModel()

                    // The PostV3 goes through a JSON round trip to become a Post, because
                    // CreatorPostResponse is built from a Post.
                    val json = item.toJsonString()
                    val post = GsonRs.gsonRs.fromJson(json, Post::class.java)
                    val creatorPostResponse = CreatorPostResponse(post = post)
                    val ltkData = LtkDataLtk().toLtkDataLtk(creatorPostResponse)
                    // After removal the callback marks the id as deleted for video polling,
                    // refetches the in-process list on the main scope, and then tears down this
                    // short-lived LtkSaveViewModel.
                    ltkSaveViewModel.removeDraftLtk(ltkData, false) {
                        ltkSaveViewModel.videoPollingManager.markPostAsDeleted(item.id)
                        CoroutineScope.mainScope.launch {
                            Timber.d("fetchpip: updatepip: pip delete")
                            ltkSaveViewModel.postsInProcessViewModel.fetchPostsInProcess()
                        }
                        ltkSaveViewModel.tearDown()
                    }
                }
            },
            message = basicString,
            leftButtonText = no,
            rightButtonText = yes,
            highlightButton = HighlightButton.RIGHT
        )
    }

    fun cancel() {
        Timber.d("uploadfail: cancel(), cancelling upload and putting up 'upload failed' dialog")
        // Rows without an upload id, such as PostV3 rows, do nothing here; otherwise the request
        // observer cancels the upload, MediaUploadManager dismisses it, the list is told the
        // upload ended, and a NONE status with a null value is emitted on uploadErrorAction.
        uploadId?.let { uploadId ->
            ActiveUploadsStartup.globalUploadRequestObserver.cancel(uploadId)
            MediaUploadManager.dismiss(context = resourceManager.application(), uploadId = uploadId)
            postsInProcessViewModel.uploadEnded(uploadId = uploadId)
            UploadFileRequestBodyViewModel.uploadErrorAction.onNext(Pair(DraftStatus.NONE, null))
        }
    }

    /**
     * Scans the cache directory in listing order and returns the first file whose name starts with
     * the prefix built from the image timestamp; a null directory or listing returns null.
     */
    private fun getTempFile(uploadId: UploadId): File? {
        val imageTimestamp = uploadId.imageTimestamp
        Timber.d("uploadpip: ItemViewModel getTempFile(imageTimestamp: $imageTimestamp)")
        resourceManager.application().cacheDir?.listFiles()?.let {
            for (file in it) {
                if (file.name.startsWith(LtkWebApiHelper.getToBeDeletedFilename(imageTimestamp))) {
                    Timber.d("uploadpip: ItemViewModel getTempFile() found: ${file.name}")
                    return file
                }
            }
        }
        Timber.d("uploadpip: ItemViewModel getTempFile() not found")
        return null
    }
}
