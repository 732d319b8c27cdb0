/*
 * Turns an activities response into an AllCreatorsVideosFlow in which each kept post becomes its
 * own single-creator drop holding one video. Comment counts are pulled out first, pushed into the
 * shared CommentCountStore and then reused for each video. Posts pass two filters: they must
 * reference a media object of type "video" and, unless enforceRecent24h is false, be dated within
 * 24 hours. When the response has no data, an empty flow is returned.
 */
package com.cyrorio.liketoknowit.video.core

import api.comments.CommentCountStore
import common.models.ResponseDataObject
import java.time.Duration
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import models.ActivitiesResponse
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.video.flows.AllCreatorsVideosFlow
import models.flows.video.viewmodels.CreatorVideoVM
import models.dailydrops.DailyDrop
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

object SvfActivitiesConverter : KoinComponent {

    /**
     * Resolved through Koin on first use, which happens only when the response carries at least
     * one complete comment count.
     */
    private val commentCountStore: CommentCountStore by inject()

    /**
     * @param enforceRecent24h When true, only posts published (or reposted by a brand) within the last 24 hours are kept.
     */
    fun convert(response: ResponseDataObject<ActivitiesResponse?>, enforceRecent24h: Boolean = true): AllCreatorsVideosFlow {
        val activitiesResponse = response.data
        val allCreatorsVideosFlow = AllCreatorsVideosFlow()

        if (activitiesResponse != null) {
            val activities = activitiesResponse.activities
            val profiles = activitiesResponse.profiles
            val mediaObjects = activitiesResponse.mediaObjects

            val formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
            val currentTime = Instant.now()
            // Maps media id to type so the video test is one lookup per id; with duplicate ids,
            // the last entry wins.
            val mediaObjectsById = mediaObjects?.associate { it.id to it.type } ?: emptyMap()
            // Counts lacking a post id or a value are skipped; a repeated post id keeps its last
            // count.
            val commentCountsMap = activitiesResponse.commentCounts
                ?.mapNotNull { count ->
                    val postId = count.postId ?: return@mapNotNull null
                    val value = count.commentCount ?: return@mapNotNull null
                    postId to value
                }
                ?.toMap() ?: emptyMap()
            if (commentCountsMap.isNotEmpty()) {
                commentCountStore.setAll(commentCountsMap)
            }

            val singleCreatorDailyDrops = activitiesResponse.posts
                ?.filter { post ->
                    val activity = activities?.find { it.postId == post.id }
                    // Comparing with true makes a null id list count as no video.
                    val hasVideo = post.mediaObjectIds?.any { mediaObjectsById[it] == "video" } == true
                    if (!hasVideo) return@filter false
                    if (!enforceRecent24h) return@filter true
                    // Brand reposts are dated by repostedAt, with blank treated as missing; other
                    // posts are dated by publishedAt, and a missing date drops the post.
                    val activityDate = when {
                        activity?.repostedByType == "brand" ->
                            activity.repostedAt?.takeIf { it.isNotBlank() }
                        else -> post.publishedAt
                    } ?: return@filter false
                    try {
                        val instant = ZonedDateTime.parse(activityDate, formatter).toInstant()
                        val duration = Duration.between(instant, currentTime)
                        // toHours truncates, so 24h59m gives 24 and is kept while 25h is dropped;
                        // future dates give negative hours and are kept.
                        val hours = duration.toHours()
                        hours <= 24
                    } catch (e: Exception) {
                        // An unparseable date drops the post rather than failing the whole
                        // conversion.
                        false
                    }
                }
                ?.mapNotNull { post ->
                    try {
                        val profileId = post.profileId
                        // Only the first media id is used as the video source; videoSource stays
                        // null when no media object has that id.
                        val videoSourceId = post.mediaObjectIds?.getOrNull(0)
                        val profile = profiles?.firstOrNull { p -> p.id == profileId }
                        val videoSource = mediaObjects?.firstOrNull { m -> m.id == videoSourceId }
                        // A post with no matching profile yields null and is removed by
                        // mapNotNull.
                        profile?.let {
                            val creator = DailyDrop(profileId, 1, "")
                            val singleCreatorDailyDrop = SingleCreatorDailyDropsFlow(creator)
                            val video = CreatorVideoVM(post, profile, videoSource)
                            // Null when the post has no id or no count was sent for it.
                            video.commentCount = post.id?.let { id -> commentCountsMap[id] }
                            val activity = activities?.find { it.postId == post.id }
                            // Repost fields are set only for brand reposts, with missing values
                            // passed as empty strings.
                            if (activity?.repostedByType == "brand") {
                                video.setRepostedBy(activity.repostedBy ?: "")
                                video.setRepostedAt(activity.repostedAt ?: "")
                            }
                            singleCreatorDailyDrop.updateVideos(mutableListOf(video))
                            singleCreatorDailyDrop
                        }
                    } catch (e: Exception) {
                        // Logs under the converter's class name and skips just this post.
                        Timber.e(e, this@SvfActivitiesConverter.javaClass.simpleName)
                        null
                    }
                } ?: emptyList()

            // A null posts list still updates the flow, with an empty list.
            allCreatorsVideosFlow.updateCreators(singleCreatorDailyDrops)
        }

        return allCreatorsVideosFlow
    }
}
