/*
 * Logs a warning with the LTK and publisher ids when a creator video has neither a video URL nor a
 * cover thumbnail URL.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import timber.log.Timber

internal fun logMissingCreatorVideoThumbnail(
    videoUrl: String?,
    coverThumbnailUrl: String?,
    lwp: LtkWithPublisher,
) {
    if (videoUrl == null && coverThumbnailUrl == null) {
        val videoMediaIdBlank = lwp.ltk.videoMediaId.isNullOrBlank()
        // True when videoMediaId is null, or when findMediaObject finds nothing for it among the
        // media objects, so a null id sets both flags.
        val videoMediaObjectMissing =
            lwp.ltk.videoMediaId?.let { mediaId ->
                Ltk.findMediaObject(lwp.mediaObjects, mediaId)
            } == null
        Timber.w(
            "ANDROID-1553: CreatorVideoThumbnail has neither video URL nor fallback thumbnail " +
                "(ltkId=${lwp.ltk.id}, profileId=${lwp.ltk.publisherId}, " +
                "videoMediaIdBlank=$videoMediaIdBlank, " +
                "videoMediaObjectMissing=$videoMediaObjectMissing)",
        )
    }
}
