package com.cyrorio.liketoknowit.compose.creatorchat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import models.createpost.request.CommunityChatDraftMedia
import models.createpost.response.CreatePostResponse
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CreatorChatVM(
    val profileId: String,
    private val vmScope: CoroutineScope,
) : KoinComponent {
    companion object

    // Publishes a community chat message: trims the caption, creates a draft, uploads an optional
    // picture, publishes the post, and reports success or failure on the main dispatcher.
    fun publishCommunityMessage(
        caption: String,
        imageJpegBytes: ByteArray?,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit,
    ) {
        val trimmed = caption.trim()
        // A message needs text or a picture; with neither, failure is reported at once with an
        // empty message.
        if (trimmed.isEmpty() && imageJpegBytes == null) {
            onFailure("")
            return
        }
        vmScope.launch {
            // Read before anything is published, so activation is marked only when this message is
            // the profile's first, and later profile refreshes cannot change the answer.
            val activatedBefore = profile?.hasActivatedChat == true
            try {
                val media =
                    imageJpegBytes?.let {
                        listOf(CommunityChatDraftMedia(type = "picture", source = "camera-roll"))
                    }
                val captionForApi =
                    if (trimmed.isEmpty()) {
                        null
                    } else {
                        // A caption that formats to blank is sent as null, the same as an empty
                        // one.
                        CommunityChatCaptionFormatter.formatForPublish(trimmed).takeIf { it.isNotBlank() }
                    }
                val jsonResp = api.createPost.createCommunityChatDraft(profileId, captionForApi, media, false)

                // Tries the flexible decoder first and falls back to a plain decode; if both fail,
                // the wrapper is null and the missing post id path below handles it.
                val wrapper =
                    CreatePostResponse.decodeFlexible(jsonResp)
                        ?: runCatching { CreatePostResponse().fromJsonString<CreatePostResponse>(jsonResp) }.getOrNull()
                val postId =
                    wrapper?.post?.id?.takeIf { it.isNotBlank() }
                        ?: run {
                            Timber.w(
                                "createCommunityChatDraft: no post id in response len=%d body=%s",
                                jsonResp.length,
                                jsonResp.take(500),
                            )
                            withContext(Dispatchers.Main) {
                                reportFailure(onFailure)
                            }
                            return@launch
                        }

                val hasPicture = imageJpegBytes != null

                if (!hasPicture) {
                    api.createPost.publishCommunityChatPost(postId, captionForApi, null)
                } else {
                    val pictureObj =
                        wrapper?.mediaObjects?.firstOrNull { it.type == "picture" }
                            ?: wrapper?.mediaObjects?.firstOrNull()
                    val uploadUrl = pictureObj?.uploadAuth?.presignedUploadUrl?.takeIf { it.isNotBlank() }
                    // Prefer the metadata or upload media id over the media object id
                    val mediaId =
                        listOfNotNull(
                            pictureObj?.metadata?.mediaId,
                            pictureObj?.uploadAuth?.mediaId,
                            pictureObj?.id?.takeIf { it.isNotBlank() },
                        ).firstOrNull { it.isNotBlank() }
                    val authToken = pictureObj?.metadata?.clientAuthToken?.takeIf { it.isNotBlank() }
                    // Every value here is needed for the upload and its events; if any is missing,
                    // failure is reported and nothing is published.
                    if (pictureObj == null || uploadUrl == null || mediaId == null || authToken == null) {
                        withContext(Dispatchers.Main) {
                            reportFailure(onFailure)
                        }
                        return@launch
                    }
                    val putOk =
                        withContext(Dispatchers.IO) {
                            uploadImageBytes(uploadUrl, imageJpegBytes)
                        }
                    if (!putOk) {
                        withContext(Dispatchers.Main) {
                            reportFailure(onFailure)
                        }
                        return@launch
                    }
                    // These events run only after the PUT succeeded, upload-part before
                    // complete-upload, and the post is published with the picture only after both.
                    api.createPost.patchMediaObjectUploadEvent(mediaId, "upload-part", authToken)
                    api.createPost.patchMediaObjectUploadEvent(mediaId, "complete-upload", authToken)
                    api.createPost.publishCommunityChatPost(postId, captionForApi, true)
                    // Waits for the first picture to have a CDN address, so the message refresh
                    // below shows it.
                    pollUntilFirstPictureHasCdn(postId)
                }

                refreshMessagesAfterPublish(postId, captionForApi)
                if (!activatedBefore) {
                    markCreatorGroupChatActivatedThenRefreshShopProfile()
                }
                withContext(Dispatchers.Main) {
                    onSuccess()
                }
            } catch (e: Exception) {
                Timber.e(e, "publishCommunityMessage failed")
                withContext(Dispatchers.Main) {
                    reportFailure(onFailure, e)
                }
            }
        }
    }
}
