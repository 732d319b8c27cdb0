package com.cyrorio.liketoknowit.compose.following

import android.content.SharedPreferences
import api.activities.BanditRecommendationsRequest
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import common.CoroutineScope
import common.Repo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Tracks per-post engagement (impressions, time on screen, video watch, likes, saves,
 * shares, comments and product actions) and queues unsynced rows for sending, either
 * directly through [flushSink] or drained into a feed request.
 * Impression dates of seen posts are persisted through [store].
 */
object PostEngagementTracker : KoinComponent {

    private const val DEFAULT_TAB = "home-feed"
    private const val WATCH_TAB = "watch-tab"

    /** Current tab for engagement reporting. */
    @Volatile
    var currentTab: String = DEFAULT_TAB
        private set

    /** The tab the user switched away from; null until the first switch and after logout. */
    @Volatile
    var previousTab: String? = null
        private set

    private var currentPostId: String? = null
    private var isSyncing = false
    private val lock = Any()
    private var flushJob: Job? = null

    internal var store: SeenPostsStore = SharedPrefsSeenPostsStore

    private val repo: Repo by inject()

    private fun now(): Long = clock()

    // Reasons whose timeOnScreen snapshot is sent at most once per viewing streak.
    private val DEFENSIVE_SNAPSHOT_REASONS = setOf("background", "product-browser")

    // Snapshots of finished viewing streaks, taken by [recordImpression] when a post that
    // still has unsent time on screen is viewed again. They are sent in order ahead of
    // the map-based rows.
    private var nextPendingStreakId: Long = 1L
    private val pendingCompletedStreaks = mutableListOf<PendingStreak>()
    private var nextPiggybackToken: Long = 1L
    private val piggybackBatches = mutableMapOf<Long, PiggybackBatch>()
    private var lastPiggybackToken: Long? = null
    private var inFlightDirectFlushPendingPrefix = emptyList<PendingStreak>()
    private var inFlightDirectFlushMapSnapshots = emptyList<MapEngagementSnapshot>()
    private val acknowledgedPendingStreakIds = mutableSetOf<Long>()
    private val acknowledgedMapSnapshots = mutableSetOf<MapEngagementSnapshot>()
    private var nextMutationGeneration: Long = 1L

    // Number of successful engagement flushes since the last logout.
    @Volatile
    var completedFlushCount: Int = 0
        private set

    private var loaded: Boolean = false

    // ── Timer interface ─────────────────────────────────────────────────────

    /**
     * Call when the user switches tabs. Flushes engagements for the departing tab.
     */
    fun recordTabSwitch(tab: String) {
        synchronized(lock) {
            if (!isEnabled) {
                previousTab = tab
                return
            }
            // Visit ends here, so time-on-screen is fixed, not live: pin the flagged post's timeStamp
            // before the visit is closed, and before anything else below can queue it.
            currentPostId?.let { markPendingImpressionDateAdjustment(it, "TabChange") }
            previousTab = currentTab
            currentTab = tab
            // Closing the visit may start a threshold flush, which is skipped on the watch tab;
            // the flush below then sends regardless of tab.
            setCurrentPost(null)
            // Immediate flush so engagements sync without waiting for a refresh.
            flushQueuedEngagements(0)
        }
    }

    /**
     * Register post IDs loaded into the feed. Entries for [afterRemovingUnseenPosts] that
     * were never viewed are dropped first; new IDs get an entry that is not yet timed.
     */
    fun registerLoadedPosts(
        postIds: List<String>,
        afterRemovingUnseenPosts: List<String> = emptyList()
    ) {
        synchronized(lock) {
            ensureLoaded()
            for (id in afterRemovingUnseenPosts) {
                // Only drop entries that have never been viewed.
                if (engagements[id]?.impressionDate == Long.MAX_VALUE) {
                    forgetEngagement(id)
                }
            }
            for (id in postIds) {
                // Blank ids are skipped and existing entries are kept, so registering twice does
                // not reset timing.
                if (id.isNotBlank() && id !in engagements) {
                    engagements[id] = newEngagement(id)
                }
            }
        }
    }

    /**
     * Get all post IDs the user has seen. Prunes expired entries first when enabled.
     */
    fun seenPosts(): List<String> = synchronized(lock) {
        ensureLoaded()
        // The map is pruned and capped only when tracking is enabled; otherwise it is returned as
        // is.
        if (isEnabled) pruneAndPersist()
        engagements.keys.toList()
    }

    // ── Engagement event interface ──────────────────────────────────────────

    /**
     * Call when a post becomes visible.
     */
    fun recordImpression(postId: String) {
        synchronized(lock) {
            if (!isEnabled || postId.isBlank()) return

            val hasChangedPost = currentPostId != postId
            val engagement = engagements[postId]

            // An entry with an impression date has been viewed before.
            val hasBeenSeen = engagement != null && engagement.impressionDate != Long.MAX_VALUE

            // This is true only when the post changed and it was already viewed, which is a return
            // visit, not a literal first view; a post's first view takes the else branch.
            val isPostFirstView = hasChangedPost && hasBeenSeen
            setCurrentPost(postId)

            if (isPostFirstView && engagement != null) {
                // Viewing the post again starts a new streak: reset timeStamp + timeOnScreen
                // and mark unsynced. A finished streak that was not sent yet is kept as a
                // pending snapshot before the reset.
                if (!engagement.isSynced &&
                    engagement.impressionDate != Long.MAX_VALUE &&
                    engagement.timeOnScreenMs > 0
                ) {
                    pendingCompletedStreaks.add(
                        PendingStreak(nextPendingStreakId++, engagement.toDto(engagement.timeOnScreenMs))
                    )
                }
                // A return visit starts a new streak at now, which ends any pending back-dating.
                engagement.impressionDate = now()
                engagement.timeOnScreenMs = 0
                markUnsynced(engagement)
                // Any pending adjustment belonged to the previous streak.
                engagement.needsImpressionDateAdjustment = false
                // A new viewing streak may capture a new defensive snapshot.
                engagement.hasCapturedDefensiveSnapshot = false
                persist()
            } else {
                ensureImpressionDate(postId)
            }
        }
    }

    /**
     * Records how long the post's video has been watched.
     */
    fun recordVideoWatch(postId: String, watchedMs: Int) {
        synchronized(lock) {
            if (!isEnabled || postId.isBlank()) return
            updatePostWatchDuration(postId, watchedMs)
        }
    }

    /**
     * Called when toggle like completes successfully.
     */
    fun recordLike(postId: String, liked: Boolean) {
        synchronized(lock) {
            if (!isEnabled) return
            engagements[postId]?.let {
                it.isLiked = liked
                markUnsynced(it)
            }
        }
    }

    /**
     * Called when toggle save completes successfully.
     */
    fun recordSave(postId: String, saved: Boolean) {
        synchronized(lock) {
            if (!isEnabled) return
            engagements[postId]?.let {
                it.isSaved = saved
                markUnsynced(it)
            }
        }
    }

    /**
     * Called when share completes successfully.
     */
    fun recordShare(postId: String) {
        synchronized(lock) {
            if (!isEnabled) return
            engagements[postId]?.let {
                // A share is a one-way flag, so a repeat share does not queue the row again.
                if (it.isShared != true) { it.isShared = true; markUnsynced(it) }
            }
        }
    }

    /**
     * Called when the user successfully submits a comment.
     */
    fun recordComment(postId: String) {
        synchronized(lock) {
            if (!isEnabled) return
            engagements[postId]?.let {
                it.commentsCreated = (it.commentsCreated ?: 0) + 1
                markUnsynced(it)
            }
        }
    }

    /**
     * Called when the user opens the comment sheet.
     */
    fun recordCommentSheetOpened(postId: String) {
        synchronized(lock) {
            if (!isEnabled) return
            engagements[postId]?.let {
                it.commentSheetOpened = true
                markUnsynced(it)
            }
        }
    }

    /**
     * Call when the user opens a product link of the post.
     */
    fun recordProductClickout(postId: String, productId: String) {
        synchronized(lock) {
            if (!isEnabled || productId.isBlank()) return
            engagements[postId]?.let {
                // Opening the product browser freezes the post's time on screen.
                markPendingImpressionDateAdjustment(postId, "product-browser")
                it.productClickouts.add(productId)
                markUnsynced(it)
            }
        }
    }

    /**
     * Call when the user saves a product of the post.
     */
    fun recordProductSaved(postId: String, productId: String) {
        synchronized(lock) {
            if (!isEnabled || productId.isBlank()) return
            engagements[postId]?.let {
                // Set add returns false for a product already saved, so a repeat save does not
                // queue the row.
                if (it.productsSaved.add(productId))
                    markUnsynced(it)
            }
        }
    }

    /**
     * Drains up to [SYNC_FLUSH_MAX] queued engagements for sending with a feed request.
     */
    fun popQueuedEngagements(): List<BanditRecommendationsRequest.PostEngagementDto> =
        popQueuedEngagementsWithToken().engagements

    /**
     * Drained engagements and the token used to acknowledge or requeue them.
     */
    data class PiggybackDrain(
        val engagements: List<BanditRecommendationsRequest.PostEngagementDto>,
        val token: Long
    )

    private data class MapEngagementSnapshot(
        val postId: String,
        val generation: Long
    )

    private data class PendingStreak(
        val id: Long,
        val dto: BanditRecommendationsRequest.PostEngagementDto
    )

    private data class PiggybackBatch(
        val engagements: List<BanditRecommendationsRequest.PostEngagementDto>,
        val pendingPrefix: List<PendingStreak>,
        val mapSnapshots: List<MapEngagementSnapshot>
    )

    /**
     * Same drain as [popQueuedEngagements], returning the token of the stored batch.
     */
    fun popQueuedEngagementsWithToken(): PiggybackDrain = synchronized(lock) {
        ensureLoaded()
        val queued = queuedEngagements()
        /**
         * An empty drain returns token 0, which every acknowledge and requeue path treats as "no
         * batch" and ignores.
         */
        if (queued.isEmpty()) return@synchronized PiggybackDrain(emptyList(), 0L)
        // Map rows stay in the map; the snapshot generation tells whether they
        // were changed again after this pop.
        val prefix = pendingPrefixIncludedIn(queued)
        val mapSnapshots = mapSnapshotsForQueued(queued)
        removePendingStreaksIncludedIn(queued)
        /**
         * Pending streak rows are already removed from their list, so only the map rows after the
         * prefix are marked synced; the batch keeps their generation snapshots in case the request
         * fails.
         */
        queued.drop(prefix.size).forEach { dto -> engagements[dto.postId]?.isSynced = true }
        val token = nextPiggybackToken++
        piggybackBatches[token] = PiggybackBatch(queued, prefix, mapSnapshots)
        lastPiggybackToken = token
        PiggybackDrain(queued, token)
    }

    /** Returns a specific failed/cancelled piggyback batch to pending/map queues. */
    fun requeuePiggybackBatch(token: Long): Unit = synchronized(lock) {
        if (token == 0L) return
        val batch = piggybackBatches.remove(token) ?: return
        if (lastPiggybackToken == token) lastPiggybackToken = null
        // Streaks already acknowledged by an overlapping flush are not revived, so a requeue after
        // another batch confirmed the same rows does not send them twice.
        val reviveFromAcknowledgedBatch = batch.pendingPrefix
            .filterNot { it.id in acknowledgedPendingStreakIds }
        // Revived streaks go back at the head, ahead of any streak queued since, so streak order
        // is kept.
        pendingCompletedStreaks.addAll(0, reviveFromAcknowledgedBatch)
        batch.mapSnapshots.forEach { snapshot ->
            if (acknowledgedMapSnapshots.contains(snapshot)) return@forEach
            // A row changed after the pop has a newer generation; it is already unsynced with
            // fresher data, so the old snapshot leaves it alone.
            engagements[snapshot.postId]
                ?.takeIf { it.mutationGeneration == snapshot.generation }
                ?.isSynced = false
        }
        pruneAcknowledgedState()
    }

    /** Requeues the most recently drained batch. */
    fun requeueLastPiggybackBatch() {
        synchronized(lock) {
            lastPiggybackToken?.let(::requeuePiggybackBatch)
        }
    }

    /**
     * Marks only the batch that just completed its feed response.
     */
    fun recordPiggybackFlushCompleted(token: Long, sentCount: Int) = synchronized(lock) {
        if (token != 0L) {
            piggybackBatches.remove(token)?.let { batch ->
                if (sentCount > 0) {
                    acknowledgedPendingStreakIds.addAll(batch.pendingPrefix.map { it.id })
                    acknowledgedMapSnapshots.addAll(batch.mapSnapshots)
                }
            }
            if (lastPiggybackToken == token) lastPiggybackToken = null
        }
        // The counter counts successful sends even when the token is 0 or unknown.
        if (sentCount > 0) completedFlushCount++
        pruneAcknowledgedState()
    }

    /** Acknowledges the most recently drained batch. */
    fun recordPiggybackFlushCompleted(sentCount: Int) {
        synchronized(lock) {
            val token = lastPiggybackToken
            if (token != null) {
                recordPiggybackFlushCompleted(token, sentCount)
            } else if (sentCount > 0) {
                completedFlushCount++
            }
        }
    }

    /**
     * Call when app enters background. Flushes all queued events immediately via
     * the flush sink.
     */
    fun onEnterBackground() {
        synchronized(lock) {
            if (isEnabled) {
                // The scroll that got us here may still be the visible one: backgrounding
                // freezes time-on-screen at whatever it reads now, so fix it before flushing.
                currentPostId?.let { markPendingImpressionDateAdjustment(it, "background") }
                flushQueuedEngagements(0)
            }
        }
    }

    /** Call on logout to clear all engagement state. */
    fun clearOnLogout() {
        // The job is cancelled outside the lock so the coroutine's own locked completeFlush cannot
        // deadlock against this call.
        val jobToCancel = synchronized(lock) {
            val existingJob = flushJob
            flushJob = null
            engagements.clear()
            pendingCompletedStreaks.clear()
            piggybackBatches.clear()
            lastPiggybackToken = null
            inFlightDirectFlushPendingPrefix = emptyList()
            inFlightDirectFlushMapSnapshots = emptyList()
            acknowledgedPendingStreakIds.clear()
            acknowledgedMapSnapshots.clear()
            // Generations restart at 1 since every snapshot that could compare against them was
            // cleared.
            nextMutationGeneration = 1L
            currentPostId = null
            isSyncing = false
            loaded = false
            currentTab = DEFAULT_TAB
            previousTab = null
            completedFlushCount = 0
            // The store is cleared synchronously with commit, so seen posts of the old user do not
            // survive a restart.
            store.clear()
            existingJob
        }
        jobToCancel?.cancel()
    }

    /**
     * On feed refresh, drops entries that were never viewed and clears the current post.
     * When tracking is disabled, all entries are dropped.
     */
    fun clearForRefresh() = synchronized(lock) {
        if (isEnabled) {
            // Viewed posts are kept across refreshes so they still count as seen; untimed ones are
            // registered again by the new feed.
            engagements.entries.retainAll { (_, engagement) ->
                engagement.impressionDate != Long.MAX_VALUE
            }
        } else {
            engagements.clear()
        }
        // currentPostId is cleared directly rather than through setCurrentPost, so the visit is
        // not closed and no time on screen is written.
        currentPostId = null
    }

    private class MutableEngagement(val postId: String) {
        var commentsCreated: Int? = null
        var commentSheetOpened: Boolean? = null
        var isLiked: Boolean? = null
        var isSaved: Boolean? = null
        var isShared: Boolean? = null
        var watchedDurationMs: Int = 0
        /**
         * time-on-screen for the active viewing streak. Finished streaks are kept
         * in [pendingCompletedStreaks].
         */
        var timeOnScreenMs: Int = 0
        /** Long.MAX_VALUE until the post is first viewed. */
        var impressionDate: Long = Long.MAX_VALUE
        /**
         * True while [timeOnScreenMs] is frozen; the next impression back-dates
         * [impressionDate] by that amount.
         */
        var needsImpressionDateAdjustment: Boolean = false
        val productClickouts: MutableSet<String> = mutableSetOf()
        val productsSaved: MutableSet<String> = mutableSetOf()
        /** True once the current state has been sent or handed to a feed request. */
        var isSynced: Boolean = false

        /**
         * Generation from the most recent dirty mutation. Acknowledgement consumes
         * a snapshot only when its generation still matches this value.
         */
        var mutationGeneration: Long = 0L

        /**
         * True after a defensive snapshot has been sent for the current viewing
         * streak, so the same streak is not resent for another defensive reason.
         * Reset when a new streak starts or the post leaves the screen.
         */
        var hasCapturedDefensiveSnapshot: Boolean = false

        /**
         * Build a wire DTO from the current engagement fields and the given time on screen.
         */
        fun toDto(timeOnScreenMs: Int = this.timeOnScreenMs) = BanditRecommendationsRequest.PostEngagementDto(
            postId = postId,
            commentCreated = commentsCreated,
            commentSheetOpened = commentSheetOpened,
            liked = isLiked,
            saved = isSaved,
            shared = isShared,
            timeOnScreenMilli = timeOnScreenMs,
            // Watched time never exceeds time on screen.
            watchedDurationMilli = watchedDurationMs.coerceAtMost(timeOnScreenMs),
            productsViewed = productClickouts.size.takeIf { it > 0 },
            productsSaved = productsSaved.size.takeIf { it > 0 }
        )
    }

    private fun markUnsynced(engagement: MutableEngagement) {
        engagement.isSynced = false
        engagement.mutationGeneration = nextMutationGeneration++
    }

    private fun newEngagement(postId: String): MutableEngagement =
        MutableEngagement(postId).also { it.mutationGeneration = nextMutationGeneration++ }

    private fun forgetEngagement(postId: String) {
        engagements.remove(postId)
        acknowledgedMapSnapshots.removeAll { it.postId == postId }
    }

    private fun pruneAcknowledgedState() {
        // Acknowledgement records are kept only while some in-flight direct flush or stored
        // piggyback batch still refers to them; otherwise the sets would grow without bound.
        val liveStreakIds = buildSet {
            inFlightDirectFlushPendingPrefix.forEach { add(it.id) }
            piggybackBatches.values.forEach { batch ->
                batch.pendingPrefix.forEach { add(it.id) }
            }
        }
        acknowledgedPendingStreakIds.retainAll(liveStreakIds)
        val liveSnapshots = buildSet {
            addAll(inFlightDirectFlushMapSnapshots)
            piggybackBatches.values.forEach { addAll(it.mapSnapshots) }
        }
        acknowledgedMapSnapshots.retainAll(liveSnapshots)
    }

    private fun mapSnapshotsForQueued(
        queued: List<BanditRecommendationsRequest.PostEngagementDto>
    ): List<MapEngagementSnapshot> =
        queued.drop(pendingPrefixIncludedIn(queued).size).map { dto ->
            MapEngagementSnapshot(
                dto.postId,
                engagements[dto.postId]?.mutationGeneration ?: 0L
            )
        }

    /**
     * Close the currently-flagged post's visit and make [newPostId] the one being watched.
     */
    private fun setCurrentPost(newPostId: String?) {
        updateTimeOnScreen(newPostId)
        currentPostId = newPostId
    }

    /**
     * Only the post being closed out ([previousPostId]) gets its timeOnScreen updated here;
     * callers never have to pass a "current" post id for the write target.
     */
    private fun updateTimeOnScreen(newPostId: String?) {
        val previousPostId = currentPostId ?: return
        if (newPostId == previousPostId) return

        engagements[previousPostId]?.let { engagement ->
            if (!engagement.needsImpressionDateAdjustment && engagement.impressionDate != Long.MAX_VALUE) {
                // Elapsed time is clamped at 0 in case the clock steps back; a frozen value is
                // kept as it stands.
                engagement.timeOnScreenMs = (now() - engagement.impressionDate).coerceAtLeast(0).toInt()
            }
            // A viewed post leaving the screen has new timing to send.
            if (engagement.impressionDate != Long.MAX_VALUE) {
                // Posts never viewed are not marked unsynced, so they create no row.
                markUnsynced(engagement)
            }
            // Leaving the post ends its defensive-snapshot suppression.
            engagement.hasCapturedDefensiveSnapshot = false
        }

        // Flush once enough rows are queued.
        flushQueuedEngagements(SYNC_FLUSH_INTERVAL)
    }

    /**
     * Ensure a post has an impressionDate (used for visibility tracking before engagement state exists).
     */
    private fun ensureImpressionDate(postId: String) {
        val existing = engagements[postId]
        if (existing == null) {
            engagements[postId] = newEngagement(postId).also { it.impressionDate = now() }
            persist()
        } else if (existing.needsImpressionDateAdjustment) {
            // Back-dating resumes the frozen streak, e.g. 4000 ms frozen and a return at t=10000
            // gives an impression date of 6000, so time on screen keeps counting from 4000.
            existing.impressionDate = now() - existing.timeOnScreenMs.toLong()
            existing.needsImpressionDateAdjustment = false
            persist()
        } else if (existing.impressionDate == Long.MAX_VALUE) {
            existing.impressionDate = now()
            persist()
        }
    }

    /**
     * Freezes the post's current viewing-streak duration and queues it for sending;
     * the next impression back-dates the impression date by that duration.
     */
    private fun markPendingImpressionDateAdjustment(postId: String, reason: String) {
        val engagement = engagements[postId] ?: return
        // A streak that is already frozen keeps its first captured value, and a never-viewed post
        // has nothing to freeze.
        if (engagement.needsImpressionDateAdjustment ||
            engagement.impressionDate == Long.MAX_VALUE
        ) return

        engagement.timeOnScreenMs =
            (now() - engagement.impressionDate).coerceAtLeast(0).toInt()
        engagement.needsImpressionDateAdjustment = true

        // Defensive reasons (background, product browser) send the snapshot only once
        // per viewing streak; other reasons always mark the post unsynced.
        val isResumeInteraction = reason in DEFENSIVE_SNAPSHOT_REASONS
        // A repeat defensive freeze in the same streak is not queued again, but the state is still
        // persisted.
        if (isResumeInteraction && engagement.hasCapturedDefensiveSnapshot) {
            Timber.d("PostEngagementTracker: skipping duplicate defensive resend (%s) for %s (already reported this viewing streak)", reason, postId)
        } else {
            markUnsynced(engagement)
            if (isResumeInteraction) {
                engagement.hasCapturedDefensiveSnapshot = true
            }
        }
        Timber.d("PostEngagementTracker: %s captured timeOnScreen for %s", reason, postId)

        persist()
    }

    /**
     * Update watched duration for a post.
     */
    private fun updatePostWatchDuration(postId: String, watchedMs: Int) {
        val engagement = engagements[postId]
        if (engagement == null) {
            engagements[postId] = newEngagement(postId).also {
                it.impressionDate = now()
                it.watchedDurationMs = watchedMs
            }
            persist()
            return
        }

        var needsPersist = false
        // Ensure impression date is set (may already exist from ensureImpressionDate)
        if (engagement.needsImpressionDateAdjustment) {
            engagement.impressionDate = now() - engagement.timeOnScreenMs.toLong()
            engagement.needsImpressionDateAdjustment = false
            needsPersist = true
        } else if (engagement.impressionDate == Long.MAX_VALUE) {
            engagement.impressionDate = now()
            needsPersist = true
        }

        // Update watched duration and the time-on-screen it is clamped against
        if (watchedMs > engagement.watchedDurationMs &&
            engagement.impressionDate != Long.MAX_VALUE
        ) {
            // Video playback is real user interaction.
            markUnsynced(engagement)
            engagement.timeOnScreenMs = (now() - engagement.impressionDate).coerceAtLeast(0).toInt()
            // Watch time is clamped to time on screen, e.g. 9000 ms watched after 7000 ms on
            // screen stores 7000.
            engagement.watchedDurationMs = watchedMs.coerceAtMost(engagement.timeOnScreenMs)
        }

        if (needsPersist) persist()
    }

    /**
     * The time-on-screen value to report for [engagement] on [postId]: the time elapsed since
     * its impression date if [postId] is the currently-tracked post and its timing is not
     * frozen; otherwise its stored [MutableEngagement.timeOnScreenMs].
     */
    private fun liveTimeOnScreenMs(postId: String, engagement: MutableEngagement): Int {
        // Only the visible, unfrozen post uses live elapsed time; all others report their stored
        // value.
        if (postId == currentPostId &&
            !engagement.needsImpressionDateAdjustment &&
            engagement.impressionDate != Long.MAX_VALUE
        ) {
            return (now() - engagement.impressionDate).coerceAtLeast(0).toInt()
        }
        return engagement.timeOnScreenMs
    }

    /**
     * The rows to send: pending streak snapshots first, then unsynced viewed map rows
     * with a positive time on screen, capped at [PostEngagementTracker.SYNC_FLUSH_MAX].
     */
    private fun queuedEngagements(): List<BanditRecommendationsRequest.PostEngagementDto> {
        val pending = pendingCompletedStreaks.map { it.dto }
        // Posts that were never viewed contribute no row.
        val live = engagements.entries
            .asSequence()
            .filter { (_, e) -> !e.isSynced && e.impressionDate != Long.MAX_VALUE }
            .mapNotNull { (postId, engagement) ->
                val liveTime = liveTimeOnScreenMs(postId, engagement)
                // Rows with no time on screen are skipped.
                if (liveTime <= 0) return@mapNotNull null
                engagement.toDto(liveTime)
            }
            .toList()
        // Pending streaks come first, so they are sent before live rows and the prefix checks stay
        // valid; at most 15 rows are taken.
        return (pending + live).take(SYNC_FLUSH_MAX)
    }

    private fun pendingPrefixIncludedIn(
        queued: List<BanditRecommendationsRequest.PostEngagementDto>
    ): List<PendingStreak> {
        var count = 0
        // The prefix is the leading run of queued rows equal to the pending streaks in order. Once
        // the cap cuts the list or a row differs, counting stops, e.g. 20 pending streaks with a
        // cap of 15 give a prefix of 15.
        while (count < queued.size &&
            count < pendingCompletedStreaks.size &&
            queued[count] == pendingCompletedStreaks[count].dto
        ) count++
        return pendingCompletedStreaks.take(count)
    }

    /**
     * Drop any completed-impression streak entries that were just consumed by [queuedEngagements].
     */
    private fun removePendingStreaksIncludedIn(
        queued: List<BanditRecommendationsRequest.PostEngagementDto>
    ) {
        val count = pendingPrefixIncludedIn(queued).size
        if (count > 0) pendingCompletedStreaks.subList(0, count).clear()
    }

    private fun removeExactPendingPrefix(
        prefix: List<PendingStreak>
    ) {
        if (prefix.isEmpty()) return
        if (pendingCompletedStreaks.size < prefix.size) return
        val head = pendingCompletedStreaks.take(prefix.size).map { it.id }
        val expected = prefix.map { it.id }
        // Ids are compared so that, if the list was changed while the direct flush was in flight
        // (for example, a piggyback drain took the head), unrelated streaks are not removed.
        if (head == expected) {
            pendingCompletedStreaks.subList(0, prefix.size).clear()
        }
    }

    private fun flushQueuedEngagements(minimumVisitCount: Int) {
        if (!isEnabled) return
        // Only one direct flush runs at a time; rows queued meanwhile wait for a later trigger.
        if (isSyncing) return
        // On the watch tab only unconditional flushes (minimum 0) are sent.
        if (minimumVisitCount != 0 && currentTab == WATCH_TAB) return

        val queued = queuedEngagements()
        // A minimum of 0 still needs at least one row, so an empty batch is never sent.
        if (queued.size < minimumVisitCount || queued.isEmpty()) return
        val authUserId = currentUserId()
        val authToken = currentAuthToken()
        // The in-flight prefix and generation snapshots are captured under the lock before the
        // send, so completeFlush confirms exactly what was sent and not rows changed afterwards.
        inFlightDirectFlushPendingPrefix = pendingPrefixIncludedIn(queued)
        inFlightDirectFlushMapSnapshots = mapSnapshotsForQueued(queued)
        isSyncing = true
        // flushSink is called while the lock is held; the default launches a coroutine and only
        // takes the lock again to store the job.
        flushSink(currentTab, previousTab, queued, authUserId, authToken)
    }

    /**
     * Sends a directly flushed batch on the IO scope and reports the result to
     * [completeFlush]. Replaceable in tests.
     */
    internal var flushSink: (
        tab: String,
        previousTab: String?,
        events: List<BanditRecommendationsRequest.PostEngagementDto>,
        authUserId: String?,
        authToken: String?,
    ) -> Unit = { tab, flushPreviousTab, queued, authUserId, authToken ->
        val launchedJob = CoroutineScope.ioScope.launch {
            // The batch is dropped if the user changed or no credentials are available.
            if (authUserId.isNullOrBlank() ||
                currentUserId() != authUserId ||
                authToken.isNullOrBlank()
            ) {
                completeFlush(queued, success = false)
                return@launch
            }
            // Any exception from the repo counts as failure, so the rows stay queued and isSyncing
            // is still cleared.
            val saved = runCatching {
                repo.saveEngagements(tab, flushPreviousTab.orEmpty(), queued, authToken)
            }.getOrDefault(false)
            // The user is checked again after the request, because a logout during the send clears
            // state that this result must not confirm.
            val stillCurrent = currentUserId() == authUserId
            completeFlush(queued, success = saved && stillCurrent)
        }
        synchronized(lock) {
            flushJob = launchedJob
        }
    }

    internal fun completeFlush(
        queued: List<BanditRecommendationsRequest.PostEngagementDto>,
        success: Boolean
    ) {
        synchronized(lock) {
            if (success) {
                val prefix = inFlightDirectFlushPendingPrefix
                if (prefix.isNotEmpty()) {
                    acknowledgedPendingStreakIds.addAll(prefix.map { it.id })
                    removeExactPendingPrefix(prefix)
                }
                // The snapshot is recorded as acknowledged even when the row changed since, so a
                // piggyback batch holding the same snapshot will not mark it unsynced again on
                // requeue.
                inFlightDirectFlushMapSnapshots.forEach { snapshot ->
                    acknowledgedMapSnapshots.add(snapshot)
                    // Only a row still at the generation that was sent becomes synced; a newer
                    // change keeps it queued.
                    engagements[snapshot.postId]
                        ?.takeIf { it.mutationGeneration == snapshot.generation }
                        ?.isSynced = true
                }
                completedFlushCount++
            }
            inFlightDirectFlushPendingPrefix = emptyList()
            inFlightDirectFlushMapSnapshots = emptyList()
            isSyncing = false
            flushJob = null
            pruneAcknowledgedState()
        }
    }

    /**
     * Seed the in-memory map from disk on first use this process, oldest first.
     * Expired and untimed stored entries are skipped, as are posts already in the map.
     */
    private fun ensureLoaded() {
        // Loading happens once per process, or again after a logout or reset clears the flag; when
        // disabled it is not marked loaded, so it can load later.
        if (loaded || !isEnabled) return
        loaded = true
        val expiry = now() - SEEN_POSTS_WINDOW_MS
        // Loading oldest first keeps insertion order by age, which enforceCapacity relies on to
        // drop the oldest first.
        for ((postId, impressionDate) in store.load().toList().sortedBy { it.second }) {
            if (impressionDate == Long.MAX_VALUE || impressionDate < expiry) continue
            // Entries already in memory win over stored ones.
            if (postId in engagements) continue
            engagements[postId] = newEngagement(postId).also {
                it.impressionDate = impressionDate
            }
        }
    }

    /** Drop timeStamps older than [SEEN_POSTS_WINDOW_MS], enforce the cap, and persist. */
    private fun pruneAndPersist() {
        val expiry = now() - SEEN_POSTS_WINDOW_MS
        engagements.entries.retainAll { (_, e) ->
            e.impressionDate == Long.MAX_VALUE || e.impressionDate >= expiry
        }
        enforceCapacity()
        persist()
    }

    /**
     * Caps the map at [MAX_SEEN_POSTS]. Oldest non-current postId is dropped first.
     */
    private fun enforceCapacity() {
        var excess = engagements.size - MAX_SEEN_POSTS
        if (excess <= 0) return
        // Insertion order stands for age here; the current post is never dropped, so the map can
        // stay one over the cap.
        for (postId in engagements.keys.toList()) {
            if (excess <= 0) break
            if (postId == currentPostId) continue
            forgetEngagement(postId)
            excess--
        }
    }

    private fun persist() {
        // When disabled, nothing is written, so the stored history stays as it was.
        if (!isEnabled) return
        // Entries that were never viewed are not persisted.
        val persistable = engagements.filterValues { it.impressionDate != Long.MAX_VALUE }
            .mapValues { (_, e) -> e.impressionDate }
        store.save(persistable)
    }

    internal interface SeenPostsStore {
        fun load(): Map<String, Long>
        fun save(map: Map<String, Long>)
        fun clear()
    }

    /**
     * The flag is read on every call, so tracking can turn on or off at runtime.
     */
    private val isEnabled: Boolean
        get() = flagProvider()

    internal var flagProvider: () -> Boolean = {
        runCatching { IsFeatureFlag.interestLedDiscoveryEnabled() }
            .getOrDefault(false)
    }
    internal var clock: () -> Long = { System.currentTimeMillis() }

    /**
     * A failing user lookup gives null, which makes the default sink drop the batch.
     */
    private fun currentUserId(): String? =
        runCatching { User.getCurrentUser()?.userId?.takeIf(String::isNotBlank) }.getOrNull()

    private fun currentAuthToken(): String? =
        runCatching { User.getCurrentUser()?.authToken?.accessToken?.trim()?.ifBlank { null } }
            .getOrNull()

    /**
     * SharedPreferences store of post ID to impression date. Persists only timestamped
     * entries; see [ensureLoaded].
     */
    private object SharedPrefsSeenPostsStore : SeenPostsStore {
        private const val PREFS_NAME = "post_engagement_seen_posts"
        private val prefs: SharedPreferences by lazy {
            RsApplication.appContext
                .getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
        }

        override fun load(): Map<String, Long> = try {
            // Values that are not Long are skipped rather than failing the whole load.
            prefs.all.mapNotNull { (k, v) -> (v as? Long)?.let { k to it } }.toMap()
        } catch (e: Exception) {
            emptyMap()
        }

        override fun save(map: Map<String, Long>) {
            try {
                val editor = prefs.edit()
                // The whole file is replaced each time, so pruned or removed posts leave the store
                // too.
                editor.clear()
                map.forEach { (postId, ts) -> editor.putLong(postId, ts) }
                editor.apply()
            } catch (e: Exception) {
                Timber.d(e, "PostEngagementTracker: failed to persist seen posts")
            }
        }

        override fun clear() {
            try {
                if (!prefs.edit().clear().commit()) {
                    Timber.d("PostEngagementTracker: synchronous clear of seen posts returned false")
                }
            } catch (e: Exception) {
                Timber.d(e, "PostEngagementTracker: failed to clear seen posts")
            }
        }
    }

    /**
     * Test-only: reset module state for test isolation. Any in-flight flush is cancelled.
     * Unlike [clearOnLogout], the store is left untouched.
     */
    internal fun resetForTest() {
        val jobToCancel = synchronized(lock) {
            val existingJob = flushJob
            flushJob = null
            engagements.clear()
            pendingCompletedStreaks.clear()
            piggybackBatches.clear()
            lastPiggybackToken = null
            inFlightDirectFlushPendingPrefix = emptyList()
            inFlightDirectFlushMapSnapshots = emptyList()
            acknowledgedPendingStreakIds.clear()
            acknowledgedMapSnapshots.clear()
            nextMutationGeneration = 1L
            currentPostId = null
            isSyncing = false
            loaded = false
            currentTab = DEFAULT_TAB
            previousTab = null
            completedFlushCount = 0
            existingJob
        }
        jobToCancel?.cancel()
    }

    // Engagement state per post ID, in insertion order.
    private val engagements = mutableMapOf<String, MutableEngagement>()

    /**
     * Maximum number of seen posts kept in memory and on disk.
     */
    internal const val MAX_SEEN_POSTS = 500

    // Seen posts older than three days are dropped.
    private const val SEEN_POSTS_WINDOW_MS = 3L * 24L * 60L * 60L * 1000L

    // Minimum number of queued rows before an immediate flush.
    internal const val SYNC_FLUSH_INTERVAL = 11

    // Maximum number of rows sent in one batch.
    internal const val SYNC_FLUSH_MAX = 15

    private const val DISTANT_FUTURE = Long.MAX_VALUE
}
