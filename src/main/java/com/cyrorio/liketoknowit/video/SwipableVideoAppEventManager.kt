/*
 * Gathers playback metrics for a swipable video session and turns them into tracking events, with
 * all state held in this one shared object. The updaters mediaPlayed, updateBufferTime,
 * updateReadyTime and updateAspectRatio each find the entry for a video URL or append one, so
 * metrics for one URL merge into a single entry whatever order they arrive in. mediaPlayed also
 * logs a video start when the URL changes, and closes and opens creator feed events when the
 * creator changes. sessionStarted resets the filter counters and logs the feed start.
 * sessionClosed sums the list into a close event and then clears it.
 */
package com.cyrorio.liketoknowit.video

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager

object SwipableVideoAppEventManager {
    private const val SVF_REFERRER = "horizontal-video-feed"
    private const val VIDEO_FEED_ROOT_REFERRER_HOME_FEED = "home-feed"
    private const val VIDEO_FEED_REFERRING_EXPERIENCE = "full-bleed"
    const val REFERRER_ACTIVITY = "activity-center"
    const val REFERRER_HOME_FEED = "home-feed"
    const val REFERRER_DEEP_LINK = "deeplink"
    const val REFERRER_DISCOVER = "discover"
    const val REFERRER_WATCH = "watch-tab"
    const val REFERRER_PUBLISHER = "publisher"

    const val REFERRING_COMPONENT_DISCOVER_FEED = "discover-feed"
    const val REFERRING_COMPONENT_WATCH_TAB = "watch-tab"
    const val REFERRING_COMPONENT_DAILY_DROPS_DISCOVER_BUBBLE = "daily-drops-discover-bubble"
    const val REFERRING_COMPONENT_HOME_FOLLOWED_CREATOR_FEED = "home-followed-creators-feed"
    const val REFERRING_COMPONENT_CREATOR_SHOP_FEED = "creator-ltk-feed"
    const val REFERRING_COMPONENT_CREATOR_SHOP_AVATAR = "creator-shop-avatar"
    const val REFERRING_COMPONENT_DISCOVER_CREATORS_CAROUSEL = "discover-creators-carousel"
    const val REFERRING_COMPONENT_DISCOVER_FEED_HASHTAG = "discover-feed-hashtag"
    const val REFERRING_COMPONENT_HOME_FEED_DAILY_DROPS = "home-feed-daily-drops"
    const val REFERRING_COMPONENT_DYNAMIC_NOTIFICATION = "dynamic-notification"

    private var sessionStartTimeMs : Long = 0L
    /**
     * Time of the first filter selection since the last start or close; 0 means no filter has been
     * picked yet.
     */
    private var filterSelectionTimeMs : Long = 0L
    private var totalFiltersSelected : Int = 0

    /**
     * Holds at most one entry per video URL, because each updater appends only when no entry has
     * that URL.
     */
    private val sessionPlaybackData = mutableListOf<MediaPlaybackMetrics>()
    private var currentCreatorId = ""
    /**
     * Changes only when mediaPlayed logs a start event; previousVideoUrl keeps the URL it
     * replaced. None of these three fields is reset by sessionClosed.
     */
    private var currentVideoUrl = ""
    private var previousVideoUrl = ""

    fun mediaPlayed(
        referringComponent: String,
        videoUrl: String,
        ltkId: String?,
        creatorId: String?,
        playListSize: Int?,
        mediaObjectId: String?,
        playTime: Long?,
        caption: String?
    ) {
        // An existing entry gets every argument written over it, so a null here erases a value set
        // by an earlier call for the same URL.
        if (sessionPlaybackData.isNotEmpty() && isPresent(videoUrl)) {
            val index = getIndexFor(videoUrl)
            if (index != -1) {
                sessionPlaybackData[index].apply {
                    hasPlayed = true
                    this.creatorId = creatorId
                    this.ltkId = ltkId
                    this.mediaObjectId = mediaObjectId
                    this.playListSize = playListSize
                    this.caption = caption
                    videoPlayTime = playTime
                }
            }
        } else {
            sessionPlaybackData.add(
                MediaPlaybackMetrics(
                    videoUrl = videoUrl,
                    ltkId = ltkId,
                    creatorId = creatorId,
                    hasPlayed = true,
                    playListSize = playListSize,
                    caption = caption,
                    mediaObjectId = mediaObjectId,
                    videoPlayTime = playTime
                )
            )
        }

        // Replaying the URL already current logs nothing. The lookup always succeeds, because the
        // entry was added or updated just above.
        if (currentVideoUrl != videoUrl) {
            getIndexFor(videoUrl).takeIf { it != -1 }?.let { index ->
                sessionPlaybackData[index].let {
                    EventTrackingManager.logVideoStartEvent(
                        captionsEnabled = !it.caption.isNullOrEmpty(),
                        loadDelta = "",
                        ltkId = it.ltkId ?: "",
                        mediaObjectId = it.mediaObjectId ?: "",
                        playDelta = "",
                        startupTime = "",
                        viewerUserId = User.getCurrentUser()?.userId ?: ""
                    )
                }
                // previousVideoUrl must be saved before currentVideoUrl is overwritten, since the
                // creator close event below looks up the previous video's playListSize through it.
                previousVideoUrl = currentVideoUrl
                currentVideoUrl = videoUrl
            }
        }

        // A null creatorId leaves the current creator in place. When no creator was set yet (empty
        // id), only the start event is logged.
        if (currentCreatorId != creatorId && creatorId != null ) {
            // Close previous creator event
            val previousId = currentCreatorId
            currentCreatorId = creatorId
            if (previousId.isNotEmpty()) {
                // Counts every session entry tagged with the previous creator. Example: 3 such
                // entries and playListSize 5 give exitIndex 2, referringListIndex 2,
                // unseenVideoCount 2; a null playListSize counts as 1, which can make the unseen
                // count negative.
                getIndexFor(previousVideoUrl).takeIf { it != -1 }?.let { index ->
                    val ltksWatched = sessionPlaybackData
                        .count { it.creatorId == previousId }
                    val totalLtks = sessionPlaybackData[index].playListSize ?: 1
                    val ltksSkipped = totalLtks - ltksWatched
                    EventTrackingManager.logCreatorVideoFeedCloseEvent(
                        entryIndex = 0,
                        exitIndex = ltksWatched - 1,
                        profileId = previousId,
                        referringComponent = referringComponent,
                        referringListIndex = ltksWatched - 1,
                        totalVideoCount = totalLtks,
                        totalWatchedVideoCount = ltksWatched,
                        unseenVideoCount = ltksSkipped
                    )
                }
            }
            // Start new creator event
            getIndexFor(currentVideoUrl).takeIf { it != -1 }?.let { index ->
                val totalLtks = sessionPlaybackData[index].playListSize ?: 1
                // The video that opened the creator counts as seen, so playListSize 5 gives
                // totalVideoCount 5 and unseenVideoCount 4; a null playListSize gives 1 and 0.
                EventTrackingManager.logCreatorVideoFeedStartEvent(
                    entryIndex = 0,
                    profileId = currentCreatorId,
                    referringComponent = referringComponent,
                    totalVideoCount = totalLtks,
                    unseenVideoCount = totalLtks - 1
                )

            }
        }
    }

    fun productDetailsLoaded(
        referringComponent: String, backInStock: Boolean,
        hasOosProduct: Boolean, isFollowing: Boolean = false, outOfStock: Boolean,
        priceDrop: Boolean, productCount: Int, trendingBadge: Boolean
    ) {
        // Uses the entry of the video last started by mediaPlayed, and logs nothing when no entry
        // has that URL.
        getIndexFor(currentVideoUrl).takeIf { it != -1 }?.let { index ->
            EventTrackingManager.logSingleLtkPlayedEvent(
                aspectRatio = sessionPlaybackData[index].aspectRatio ?: "",
                backInStock = backInStock,
                captionLength = sessionPlaybackData[index].caption?.length ?: 0,
                customCover = 0,
                hasOosProduct = hasOosProduct,
                hasVideo = true,
                isFollowing = isFollowing,
                ltkId = sessionPlaybackData[index].ltkId ?: "",
                outOfStock = outOfStock,
                postCommentCount = 0,
                postImageCount = 0,
                postUserCommentCount = 0,
                postVideoCount = 1,
                priceDrop = priceDrop,
                productCount = productCount,
                published = true,
                publisherId = sessionPlaybackData[index].creatorId ?: "",
                referrer = SVF_REFERRER,
                referrerExperience = VIDEO_FEED_REFERRING_EXPERIENCE,
                referringComponent = referringComponent,
                referringListIndex = 2,
                rootReferrer = VIDEO_FEED_ROOT_REFERRER_HOME_FEED,
                storytelling = 0,
                trendingBadge = trendingBadge,
                type = "pushed-to",
                viewDepth = 2
            )
        }
    }

    /**
     * Linear scan that gives the same answer as getIndexFor(videoUrl) != -1.
     */
    private fun isPresent(videoUrl: String) :Boolean {
        sessionPlaybackData.forEach { data ->
            if (data.videoUrl == videoUrl) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the first matching position, or -1 when no entry has the URL; callers check for -1
     * before indexing.
     */
    private fun getIndexFor(videoUrl: String) :Int {
        sessionPlaybackData.forEachIndexed { index, data ->
            if (data.videoUrl == videoUrl) {
                return index
            }
        }
        return -1
    }

    /**
     * Buffer, ready time and aspect ratio can arrive before mediaPlayed; the entry made here then
     * holds only the URL and this value until mediaPlayed fills in the rest.
     */
    fun updateBufferTime(videoUrl: String, bufferTime: Long) {
        if (sessionPlaybackData.isNotEmpty() && isPresent(videoUrl)) {
            val index = getIndexFor(videoUrl)
            if (index != -1) {
                sessionPlaybackData[index].videoBufferTime = bufferTime
            }
        } else {
            sessionPlaybackData.add(
                MediaPlaybackMetrics(
                    videoUrl = videoUrl,
                    videoBufferTime = bufferTime
                )
            )
        }
    }

    fun updateReadyTime(videoUrl: String, readyTime: Long) {
        if (sessionPlaybackData.isNotEmpty() && isPresent(videoUrl)) {
            val index = getIndexFor(videoUrl)
            if (index != -1) {
                sessionPlaybackData[index].videoReadyTime = readyTime
            }
        } else {
            sessionPlaybackData.add(
                MediaPlaybackMetrics(
                    videoUrl = videoUrl,
                    videoReadyTime = readyTime
                )
            )
        }
    }

    fun updateAspectRatio(videoUrl: String, aspectRatio: String) {
        if (sessionPlaybackData.isNotEmpty() && isPresent(videoUrl)) {
            val index = getIndexFor(videoUrl)
            if (index != -1) {
                sessionPlaybackData[index].aspectRatio = aspectRatio
            }
        } else {
            sessionPlaybackData.add(
                MediaPlaybackMetrics(
                    videoUrl = videoUrl,
                    aspectRatio =  aspectRatio
                )
            )
        }
    }

    /**
     * Clears only the filter counters and the start time; the playback list and the current URL
     * and creator keep their values.
     */
    fun sessionStarted(referrer: String, referringComponent: String) {
        sessionStartTimeMs = System.currentTimeMillis()
        filterSelectionTimeMs = 0L
        totalFiltersSelected = 0
        EventTrackingManager.logFullBleedVideoStartEvent(
            referrer = referrer,
            referringComponent = referringComponent,
            rootReferrer = VIDEO_FEED_ROOT_REFERRER_HOME_FEED,
            type = "pushed-to",
            viewDepth = 2
        )
    }

    fun onFilterSelected() {
        // Only the first selection sets the time, so the elapsed time reported at close runs from
        // the first filter picked; the count still grows on every call.
        if (filterSelectionTimeMs == 0L) filterSelectionTimeMs = System.currentTimeMillis()
        totalFiltersSelected++
    }

    fun sessionClosed(referringComponent: String) {
        // distinctBy on creatorId: entries that share the same creator count once; entries without
        // a creator are skipped.
        val uniqueViewers = sessionPlaybackData
            .filter { it.creatorId != null }
            .distinctBy { it.creatorId }
            .toList()
        // Counts distinct creators. Example: entries with creators A, A, B and one with none give
        // 2.
        val viewCount = uniqueViewers.count()
        // Entries made only by the buffer, ready or aspect ratio updaters and never passed to
        // mediaPlayed are not counted.
        val playCount = sessionPlaybackData.count { it.hasPlayed }

        // Null play times are skipped. Example: 1500 and 2500 ms sum to 4000, reported below as
        // 4.0 seconds.
        val totalTimes = sessionPlaybackData.mapNotNull { it.videoPlayTime }.toLongArray().sum()
        // Milliseconds from the first filter selection until now, or 0 when no filter was
        // selected; divided by 1000.0 below to give seconds.
        val totalFilterTimes =
            if (filterSelectionTimeMs > 0L) System.currentTimeMillis() - filterSelectionTimeMs else 0L
        // unseenVideoCount receives the number of entries, played or not, while the three totals
        // are sent as a fixed -1.
        EventTrackingManager.logFullBleedVideoClosedEvent(
            creatorViewed = viewCount,
            referringComponent = referringComponent,
            totalAvailableVideoCount = -1,
            totalCreators = -1,
            totalWatchedVideoCount = -1,
            unseenVideoCount = sessionPlaybackData.count(),
            timeSinceFilterSelection = totalFilterTimes.div(1000.0),
            totalFiltersSelected = totalFiltersSelected,
            totalViewedVideosCount = playCount,
            totalTimeWatched = totalTimes.div(1000.0)
        )
        // currentCreatorId and currentVideoUrl survive the reset, so a following session whose
        // first video has the same creator logs no creator start, and one whose first video has
        // the same URL logs no video start.
        sessionPlaybackData.clear()
        sessionStartTimeMs = 0L
        filterSelectionTimeMs = 0L
        totalFiltersSelected = 0
    }
}
