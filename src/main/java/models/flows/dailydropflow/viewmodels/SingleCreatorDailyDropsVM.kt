/*
 * Loads one creator's daily drops into a shared SingleCreatorDailyDropsFlow, which holds the
 * profile, brand, avatar bytes, videos, post ids, status and preload flag. The three-argument
 * preloadAvatarData reads the single newest activity to fill the profile, seed the first video and
 * record the most recent video date. It then starts the two-argument overload, which downloads
 * avatar bytes. fetchItems rebuilds the video list: the persisted first video comes first,
 * followed by recent posts that have a playable video. Exceptions are swallowed, so a failed call
 * leaves only the updates made before the failure.
 */
package models.flows.dailydropflow.viewmodels

import api.brands.Brands

import common.CoroutineScope
import common.api.Api

import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlin.time.Instant

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import models.ActivitiesResponse
import models.MediaObject
import models.PostV3
import models.Profile
import models.brands.response.profiles.BrandProfiles
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflow.enums.DailyDropBorderStyle
import models.flows.dailydropflow.enums.DailyDropStatus
import models.flows.video.viewmodels.CreatorVideoVM
import models.flows.video.viewmodels.SingleCreatorVideosVM

/**
 * profileId is the id used by the preload path, while fetchItems uses the id of the profile passed
 * to it. avatarSizePx is passed unchanged to api.getImage.
 */
class SingleCreatorDailyDropsVM(
    var flow: SingleCreatorDailyDropsFlow,
    var profileId: String = "",
    var borderType: DailyDropBorderStyle = DailyDropBorderStyle.MULTIPLE,
    var avatarSizePx: Int = 0,
): SingleCreatorVideosVM() {
    /**
     * The copy gets the same flow reference, so the original and the copy read and change one
     * shared state.
     */
    override fun copy(): SingleCreatorDailyDropsVM {
        return SingleCreatorDailyDropsVM(
            flow = this.flow,
            profileId = this.profileId,
            borderType = this.borderType,
            avatarSizePx = this.avatarSizePx
        )
    }

    /**
     * The guard flag is set only after the avatar bytes arrive in the two-argument overload, so
     * calls made before then run the whole fetch again.
     */
    override suspend fun preloadAvatarData(api: Api, useNetworkCache: Boolean) {
        if (this.flow.isAvatarDataPreloaded.value) return
        try {
            // For brands, the profile is built from the first brand profile, and each field is
            // null when none exists. updateBrand runs only when a brand profile is present.
            if (this.flow.dailyDrop.value.profileType == "brand") {
                val brand: BrandProfiles? = Brands.fetchBrandById(this.profileId, false).data
                val brandProfile = brand?.profiles?.firstOrNull()
                val p = Profile(
                    id = brandProfile?.id,
                    displayName = brandProfile?.brandName,
                    avatarUrl = brandProfile?.logoImageUrl
                )
                this.flow.updateProfile(p)
                if (brandProfile != null) {
                    this.flow.updateBrand(brandProfile)
                }
            }
            // limit = 1 requests only the newest activity for this profile.
            val response: String = api.dailyDrops.fetchDailyDropsForProfile(useNetworkCache, this.profileId, limit = 1)
            val activities = ActivitiesResponse.fromJson(response)
            // If the response cannot be parsed, the method returns before profile, videos or dates
            // are touched.
            if (activities == null) return
            if (this.flow.dailyDrop.value.profileType != "brand") {
                // The profile is taken from the response only while the stored id is blank. The
                // avatar download then runs on ioScope without being awaited, and it returns early
                // if no avatar URL is known by then.
                if (this.flow.profile.value.id?.isBlank() == true) {
                    val profile = activities.profiles
                    if (profile != null) {
                        val p = profile[0]
                        this.flow.updateProfile(p)
                    }
                    CoroutineScope.ioScope.launch {
                        preloadAvatarData(api)
                    }
                }
            }
            val posts = activities.posts ?: return
            if (posts.isEmpty()) return
            val post = posts[0]
            // The newest post is kept if the drop has a non-blank latestActivity. Otherwise it is
            // kept only if it was published within the last 24 hours. For example, at noon a post
            // from 13:00 the day before passes, but one from 11:00 does not.
            if (!this.flow.dailyDrop.value.latestActivity.isNullOrBlank() || this.check24Hours(post.publishedAt)) {
                this.flow.updateVideos(mutableListOf(CreatorVideoVM(
                    post = post,
                    profile = this.flow.profile.value,
                    mediaObject = getMediaObjects(post, activities)?.firstOrNull()
                )))

                // If latestActivity is null, the video list has already been replaced but no date
                // is recorded. A blank value records the post's date, and any other value records
                // the activity date, parsed as an ISO-8601 instant.
                val dt = post.publishedAt ?: return
                val dropActivityDate = this.flow.dailyDrop.value.latestActivity ?: return
                if (dropActivityDate.isBlank()) {
                    val postDate = Instant.parse(dt).toEpochMilliseconds()
                    this.flow.updateMostRecentVideoDate(postDate)
                } else {
                    val activityDate = Instant.parse(dropActivityDate).toEpochMilliseconds()
                    this.flow.updateMostRecentVideoDate(activityDate)
                }
            }
            else return
        } catch (e: Exception) {
        }
    }

    /**
     * The method returns without work when image bytes are already stored or no avatar URL exists.
     * The image data is set before the preloaded flag, on the main dispatcher, so a true flag
     * means the bytes are present.
     */
    override suspend fun preloadAvatarData(api: Api) {
        if (this.flow.imageData.value.isNotEmpty()) return
        if (this.flow.profile.value.avatarUrl.isNullOrBlank()) return
        try {
            val request: ByteArray? = api.getImage(this.flow.profile.value.avatarUrl.toString(), this.avatarSizePx)
            if (request == null) return else {
                MainScope().launch(Dispatchers.Main) {
                    val imgData: ByteArray = request
                    this@SingleCreatorDailyDropsVM.flow.updateImageData(imgData)
                    this@SingleCreatorDailyDropsVM.flow.updateIsAvatarDataPreloaded(true)
                }
            }
        } catch (e: Throwable) {
        }
    }

    override suspend fun fetchItems(profile: Profile, api: Api, useNetworkCache: Boolean, limit: Int) {
        try {
            var persistedId = ""
            // latestSaveDate is in epoch milliseconds. It is compared with post dates only while
            // the drop is HIGHLIGHTED.
            val saveDateLong: Long = this.flow.latestSaveDate
            val response: String = api.dailyDrops.fetchDailyDropsForProfile(useNetworkCache, profile.id ?: "", limit = limit)
            val activities: ActivitiesResponse? = ActivitiesResponse.fromJson(response)
            val videoVMs = mutableListOf<CreatorVideoVM>()
            val postIds = mutableListOf<String>()
            val now = Clock.System.now()
            val yesterday = now.minus(1.days).toEpochMilliseconds()
            // The current first video is always kept at index 0, whatever its age, and its id is
            // excluded from the posts added below.
            val persistedDrop: CreatorVideoVM? = this.flow.videos.value.getOrNull(0)
            if (persistedDrop != null) {
                persistedId = persistedDrop.post.id
                // Fill in a missing hero image from the media object
                if (persistedDrop.post.heroImage.isNullOrEmpty()) {
                    if (persistedDrop.mediaObject?.type == "picture") {
                        persistedDrop.post.heroImage = persistedDrop.mediaObject?.mediaCdnUrl
                    } else {
                        persistedDrop.post.heroImage = persistedDrop.mediaObject?.thumbnails?.get(0)?.mediaCdnUrl
                    }
                }
                videoVMs.add(persistedDrop)
                postIds.add(persistedId)
            }
            val videoMoreThanOne = this.flow.videos.value.isNotEmpty() && this.flow.status.value == DailyDropStatus.HIGHLIGHTED
            // When a highlighted drop is persisted, only posts after it in the list are added
            var missedPersistedDrop = !videoMoreThanOne
            var lastVideoDate: Long = 0
            if (activities != null) {
                if (this.flow.profile.value.id?.isBlank() == true) {
                    val profiles = activities.profiles
                    if (profiles != null) {
                        val p = profiles[0]
                        this.flow.updateProfile(p)
                    }
                }
                val posts = activities.posts
                if (posts != null) {
                    for (post in posts) {
                        // A post without publishedAt gets a fixed old timestamp, so it always
                        // fails the 24-hour test.
                        val publishedAtDate = post.publishedAt ?: "1990-01-01T00:00:00Z"
                        val postDate = Instant.parse(publishedAtDate).toEpochMilliseconds()
                        // A HIGHLIGHTED drop needs the post to be newer than both the save date
                        // and 24 hours ago. For example, with a save 2 hours ago, a post from 5
                        // hours ago is skipped when highlighted but kept otherwise.
                        var is24Hours = if (postDate > saveDateLong && postDate > yesterday) true else false
                        if (this.flow.status.value != DailyDropStatus.HIGHLIGHTED) {
                            is24Hours = if (postDate > yesterday) true else false
                        }
                        val mediaObjects = getMediaObjects(post, activities)
                        val mediaObject = mediaObjects?.firstOrNull()
                        // A post whose first matching video has no CDN URL, or that has no
                        // matching video at all, is never added.
                        if (mediaObject?.mediaCdnUrl.isNullOrEmpty()) {
                            is24Hours = false
                        }
                        if (is24Hours) {
                            if (postDate > lastVideoDate) {
                                lastVideoDate = postDate
                            }
                            if (!missedPersistedDrop && post.id == persistedId) missedPersistedDrop = true
                            if (missedPersistedDrop && post.id != persistedId) {
                                postIds.add(post.id)
                                // This fills a missing hero image the same way as for the
                                // persisted drop above.
                                if (post.heroImage.isNullOrEmpty()) {
                                    if (mediaObject?.type == "picture") {
                                        post.heroImage = mediaObject.mediaCdnUrl
                                    } else {
                                        post.heroImage = mediaObject?.thumbnails?.get(0)?.mediaCdnUrl
                                    }
                                }
                                videoVMs.add(CreatorVideoVM(
                                    post = post,
                                    profile = profile,
                                    mediaObject = mediaObject
                                ))
                            }
                        }
                    }
                }
            }
            // Ids and videos are replaced together. The count includes the persisted entry, so a
            // list holding only it gives 1.
            this.update(postIds, videoVMs)
            this.flow.updateVideoCount(videoVMs.count())
        } catch (_: Exception) {

        }
    }

    /**
     * The cutoff defaults to 24 hours before the moment of the call. A null or unparsable date
     * gives false.
     */
    private fun check24Hours(date: String?, yesterday: Long = Clock.System.now().minus(1.days).toEpochMilliseconds()): Boolean {
        if (date != null) {
            try {
                val postDate = Instant.parse(date).toEpochMilliseconds()
                return (postDate > yesterday)
            } catch (_: Exception) {

            }
        }
        return false
    }

    /**
     * Each id is mapped to the first media object with that id and type "video", and ids with no
     * match are dropped. The result keeps the order of mediaObjectIds and is null only when the
     * post has no id list.
     */
    private fun getMediaObjects(post: PostV3, activities: ActivitiesResponse): List<MediaObject>? {
        val mediaObjectIds = post.mediaObjectIds ?: return null // multiple video objects support
        return mediaObjectIds.mapNotNull { mediaObjectId ->
            activities.mediaObjects?.find { it.id == mediaObjectId && it.type == "video" }
        }
    }

    /**
     * Post ids are written before videos. The flow receives a new copy of the item list, so later
     * changes to the caller's list do not reach it.
     */
    fun update(ids: MutableList<String>, items: MutableList<CreatorVideoVM>) {
        this.flow.updatePostIds(ids)
        this.flow.updateVideos(items.toMutableList())
    }
}
