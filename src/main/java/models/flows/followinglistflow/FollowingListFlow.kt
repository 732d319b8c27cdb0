/*
 * Keeps a process-wide, in-memory list of profile IDs that the signed-in user follows, and
 * publishes each follow change to observers. follow and unfollow first update the list under
 * synchronizedObject, then publish a FlowListChange through updateProfile, then launch the server
 * request on the IO scope without waiting for its result. Each published change goes three ways: a
 * StateFlow holding the latest change, a buffered SharedFlow of events, and an unbounded channel.
 * A single fan-out coroutine reads that channel and pushes the new state to registered
 * FollowingFlow instances for the same profileId. fetchFollowers asks the server only about
 * unknown IDs and feeds the follows it finds back through addMemoryFollow.
 */
package models.flows.followinglistflow

import common.CoroutineScope
import common.PlatformWeakReference
import common.Repo
import common.api.Api
import common.extensions.KotlinExtensions.nullIfBlank
import common.extensions.KotlinExtensions.nullIfEmpty
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import models.Follower
import models.Follows
import models.brands.request.BrandsRequest
import models.brands.request.BrandsStatusRequest
import models.brands.request.FollowConsumersRequest
import models.brands.response.follows.sample.BrandFollowerSample
import models.flows.flowlistchange.FlowListChange
import models.flows.flowlistchange.FlowListChangeType
import models.flows.followingflow.FollowingFlow
import models.flows.subscripedlistflow.SubscribedListFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object FollowingListFlow : KoinComponent {
    /**
     * Cap on followList. Additions append, so trimming removes from index 0, the oldest entries
     * first; for example, a size of 10_002 removes two entries.
     */
    private const val FOLLOW_LIST_MAX_SIZE = 10_000
    private val api by inject<Api>()
    private val repo by inject<Repo>()
    private var userProfileId: String = ""
    /**
     * Every read and write of followList and recentlyUnfollowed in this object holds this lock. It
     * is reentrant, so a method holding it can still call checkFollowing.
     */
    val synchronizedObject = Any()
    private val _refreshDone = MutableStateFlow(false)
    val refreshDone: StateFlow<Boolean> = _refreshDone.asStateFlow()
    /**
     * Starts as a NONE change with an empty ID so new collectors get a value at once; the fan-out
     * ignores NONE changes.
     */
    private val _changedProfileId = MutableStateFlow(FlowListChange("", FlowListChangeType.NONE))
    val changedProfileId: StateFlow<FlowListChange> = _changedProfileId.asStateFlow()
    /**
     * tryEmit never suspends. With no subscribers the event is simply not delivered; if a slow
     * subscriber has filled all 20 buffer slots, the new event is dropped.
     */
    private val _followChangeEvents = MutableSharedFlow<FlowListChange>(extraBufferCapacity = 20)
    val followChangeEvents: SharedFlow<FlowListChange> = _followChangeEvents.asSharedFlow()
    /**
     * One buffer slot, so repeated notifications that a slow subscriber has not yet taken can be
     * dropped.
     */
    private val _profileEditedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /** Emits after the signed-in user's profile (name or handle) was saved on the server. */
    val profileEditedEvents: SharedFlow<Unit> = _profileEditedEvents.asSharedFlow()
    /**
     * An ArrayList keeps insertion order, which the trimming depends on; contains and
     * checkFollowing scan it linearly.
     */
    private val followList = ArrayList<String>()
    // recentlyUnfollowed tracks IDs that were explicitly unfollowed this session.
    // addMemoryFollow, seedMemoryFollows and fetchFollowers skip them so that
    // stale results don't re-add an optimistically removed entry.
    private val recentlyUnfollowed = LinkedHashSet<String>()

    // Fan-out registry: FollowingFlows register themselves when they need to react to
    // follow changes. A single consumer reads fanOutChanges and pushes updates to
    // all registered FollowingFlows for the changed profileId.
    private val registeredFlows = mutableListOf<PlatformWeakReference<FollowingFlow>>()
    /**
     * A separate lock from synchronizedObject, so registering flows does not contend with updates
     * to the follow list.
     */
    private val registryLock = Any()
    private var fanOutJob: Job? = null
    // Every change is queued for the fan-out, none conflated or dropped for a slow collector.
    private val fanOutChanges = Channel<FlowListChange>(Channel.UNLIMITED)

    /**
     * The check and the launch happen under registryLock, so concurrent register calls start only
     * one consumer. A new consumer is launched if the previous job has finished or was cancelled.
     */
    private fun ensureFanOutStarted() {
        synchronized(registryLock) {
            if (fanOutJob?.isActive == true) return
            // The launch uses the IO scope's lifetime, but the explicit Dispatchers.Default
            // replaces its dispatcher.
            fanOutJob = CoroutineScope.ioScope.launch(Dispatchers.Default) {
                fanOutChanges.receiveAsFlow().collect { change ->
                    if (change.changeType == FlowListChangeType.NONE) return@collect
                    // ADD maps to true; REMOVE and any other non-NONE type map to false.
                    val targetValue = change.changeType == FlowListChangeType.ADD
                    // Collect targets under the registry lock, dispatch off-lock
                    val targets = synchronized(registryLock) {
                        // Cleared weak references are pruned during the same scan that picks the
                        // matching flows.
                        val iter = registeredFlows.iterator()
                        val snapshot = mutableListOf<FollowingFlow>()
                        while (iter.hasNext()) {
                            val flow = iter.next().get()
                            if (flow == null) iter.remove()
                            else if (flow.profileId == change.profileId) snapshot.add(flow)
                        }
                        snapshot
                    }
                    // Called after the lock is released, so the lock is held only for the scan and
                    // not while the flows react.
                    targets.forEach { it.applyRemoteChange(targetValue) }
                }
            }
        }
    }

    /**
     * Weak references keep the registry from holding flows alive. Cleared entries are pruned on
     * each registration, and registering the same flow twice would deliver each change to it
     * twice.
     */
    internal fun register(flow: FollowingFlow) {
        synchronized(registryLock) {
            registeredFlows.removeAll { it.get() == null }
            registeredFlows.add(PlatformWeakReference(flow))
        }
        ensureFanOutStarted()
    }

    fun updateRefreshDone(
        value: Boolean
    ) {
        // Set to true by clear and at the end of fetchFollowers.
        _refreshDone.value = value
    }

    fun updateUserProfileId(profileId: String) {
        userProfileId = profileId
    }

    /**
     * The StateFlow keeps only the latest change; the SharedFlow carries each change as a
     * separate event, and the fan-out gets every change through its own queue.
     */
    fun updateProfile(listChange: FlowListChange) {
        // The StateFlow is set first, then the event is emitted, then the change is queued.
        // trySend on the unlimited channel succeeds unless the channel is closed.
        _changedProfileId.value = listChange
        _followChangeEvents.tryEmit(listChange)
        fanOutChanges.trySend(listChange)
    }

    /**
     * Optimistic: the ID is marked unfollowed and removed, and a REMOVE is published, before the
     * request starts. The request's response is not inspected, so a failed request leaves the
     * local state as unfollowed. The surrounding try covers only the synchronous steps.
     */
    fun unfollow(
        profileId: String,
        followingFollowerType: FollowingFollowerType = FollowingFollowerType.CREATOR,
    ) = try {
        synchronized(synchronizedObject) {
            recentlyUnfollowed.add(profileId)
            followList.remove(profileId)
        }
        updateProfile(FlowListChange(profileId, FlowListChangeType.REMOVE, followingFollowerType))
        CoroutineScope.ioScope.launch {
            when (followingFollowerType) {
                // The CREATOR and BRAND branches read the response body as text and discard it.
                FollowingFollowerType.CREATOR -> api.follow.unfollow(profileId)?.bodyAsText()
                FollowingFollowerType.BRAND -> api.brandsApi.unfollowBrands(
                    Parameters.build { append("ids", profileId) }
                )?.bodyAsText()
                FollowingFollowerType.CONSUMER -> api.brandsApi.unfollowConsumers(
                    Parameters.build { append("ids", profileId) }
                )
            }
        }
    } catch (e: Exception) {
        repo.onConsoleLog("FollowingListFlow", "unfollow caught exception: ${e.message}")
    }

    // Only evicts from the in-memory list; does not publish a REMOVE change.
    fun removeMemoryFollow(
        profileId: String,
    ) = try {
        // The lookup and the removal take the lock separately; removing an absent ID changes
        // nothing. recentlyUnfollowed is not touched, so a later seed or fetch can add the ID
        // again.
        val followProfileId = checkFollowing(profileId)
        synchronized(synchronizedObject) {
            followProfileId?.let { followList.remove(it) }
        }
    } catch (e: Exception) {
        repo.onConsoleLog("FollowingListFlow", "removeMemoryFollow caught exception: ${e.message}")
    }

    // Adds to the in-memory list unless recently unfollowed, then publishes an ADD change on the main scope.
    fun addMemoryFollow(
        profileId: String,
        followingFollowerType: FollowingFollowerType? = null,
    ) = try {
        synchronized(synchronizedObject) {
            // A recent explicit unfollow wins: no insertion and no ADD event for that ID.
            if (profileId !in recentlyUnfollowed) {
                checkFollowing(profileId)
                if (!followList.contains(profileId)) {
                    followList.add(profileId)
                }
                try {
                    // Addition is at most one entry, so this loop normally removes none or one
                    // entry from the front.
                    repeat(maxOf(0, followList.size - FOLLOW_LIST_MAX_SIZE)) { followList.removeAt(0) }
                } catch (e: Exception) {
                }
                // Runs even when the ID was already in the list, so each call publishes an ADD. It
                // is launched on the main scope, so publishing happens later and outside this
                // lock.
                CoroutineScope.mainScope.launch { updateProfile(FlowListChange(profileId, FlowListChangeType.ADD, followingFollowerType)) }
            }
        }
    } catch (e: Exception) {
        repo.onConsoleLog("FollowingListFlow", "addMemoryFollow caught exception: ${e.message}")
    }

    // Bulk-seeds the in-memory follow list. Does not publish change events and
    // does not clear `recentlyUnfollowed` — explicit unfollows this session must win.
    fun seedMemoryFollows(
        profileIds: Collection<String>,
    ) = try {
        // Blank IDs are skipped, and duplicates in the input are added once because contains is
        // checked per item. The list is trimmed once, after all inserts.
        synchronized(synchronizedObject) {
            profileIds.forEach { profileId ->
                if (profileId.isNotBlank() && profileId !in recentlyUnfollowed && !followList.contains(profileId)) {
                    followList.add(profileId)
                }
            }
            try {
                repeat(maxOf(0, followList.size - FOLLOW_LIST_MAX_SIZE)) { followList.removeAt(0) }
            } catch (e: Exception) {
            }
        }
    } catch (e: Exception) {
        repo.onConsoleLog("FollowingListFlow", "seedMemoryFollows caught exception: ${e.message}")
    }

    fun follow(
        profileId: String,
        followingFollowerType: FollowingFollowerType = FollowingFollowerType.CREATOR
    ) = try {
        checkFollowing(profileId)
        synchronized(synchronizedObject) {
            // Re-following clears the unfollow mark, so later seeds and fetches may add the ID
            // again. Unlike addMemoryFollow, this path does not trim the list.
            recentlyUnfollowed.remove(profileId)
            if (!followList.contains(profileId)) {
                followList.add(profileId)
            }
        }
        updateProfile(FlowListChange(profileId, FlowListChangeType.ADD, followingFollowerType))
        CoroutineScope.ioScope.launch {
            when (followingFollowerType) {
                FollowingFollowerType.CREATOR -> api.follow.follow(profileId)
                FollowingFollowerType.BRAND -> api.brandsApi.followBrands(
                    brandsRequest = BrandsRequest(
                        destNodeIds = mutableListOf(profileId)
                    ),
                    useCacheFeatureFlag = false
                )
                FollowingFollowerType.CONSUMER -> api.brandsApi.followConsumers(
                    followConsumersRequest = FollowConsumersRequest(
                        destNodeIds = listOf(profileId)
                    ),
                    useCacheFeatureFlag = false
                )
            }
        }
    } catch (e: Exception) {
        repo.onConsoleLog("FollowingListFlow", "follow caught exception: ${e.message}")
    }

    /**
     * Returns the ID itself when it is in followList; returns null when it is absent or blank.
     */
    fun checkFollowing(profileId: String): String? {
        return internalReturnFollowingFlow(profileId)
    }

    fun createFollowingFlow(
        profileId: String,
        followingType: FollowingFollowerType,
        initialValue: Boolean = false,
        updateOnCreate: Boolean = true
    ): FollowingFlow = FollowingFlow(
        profileId = profileId,
        followingType = followingType,
        initialValue = initialValue,
        updateOnCreate = updateOnCreate,
    )

    /**
     * Resets both collections and marks the refresh as done. It publishes no change, so registered
     * FollowingFlows keep their current state.
     */
    fun clear() {
        synchronized(synchronizedObject) {
            followList.clear()
            recentlyUnfollowed.clear()
            updateRefreshDone(true)
        }
    }

    /**
     * Unlike addMemoryFollow, this ignores recentlyUnfollowed, does not trim and publishes
     * nothing.
     */
    fun add(value: String) {
        synchronized(synchronizedObject) {
            if (!followList.contains(value)) {
                followList.add(value)
            }
        }
    }

    private fun internalReturnFollowingFlow(profileId: String): String? {
        return synchronized(synchronizedObject) {
            var isFollowing: String? = null
            try {
                // A blank ID short-circuits to null without scanning.
                val notNullPrId = profileId.nullIfBlank()
                if (notNullPrId != null) {
                    for (i in followList.iterator()) {
                        when {
                            i == profileId -> {
                                isFollowing = i
                                break
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any throwable during the scan is logged and the method returns null, the same
                // result as "not following".
                repo.onConsoleLog(
                    "FollowingListFlow",
                    "internalReturnFollowingFlow caught exception: ${e.message}"
                )
            }
            isFollowing
        }
    }

    /**
     * Returns null for an empty input. Otherwise it queries only filtered IDs; for example, with
     * [a, b, c], where a is followed and b was recently unfollowed, only c is sent. If all IDs are
     * filtered out, no request is made and the Follows is returned as constructed, with
     * refreshDone still set.
     */
    suspend fun fetchFollowers(
        profileIds: List<String>,
        @Suppress("UNUSED_PARAMETER") useCacheFeatureFlag: Boolean = false,
        followerType: FollowingFollowerType = FollowingFollowerType.CREATOR,
    ): Follows? {
        // Only IDs that are neither followed already nor recently unfollowed are queried.
        profileIds.nullIfEmpty() ?: return null
        // The lock is taken per ID, so the list can change between checks of different IDs.
        val filteredProfileIds = profileIds.filter { profileId ->
            synchronized(synchronizedObject) {
                profileId !in recentlyUnfollowed && followList.none { it == profileId }
            }
        }
        val follows = Follows()
        filteredProfileIds.nullIfEmpty()?.let {
            when (followerType) {
                FollowingFollowerType.CREATOR -> {
                    // For creators the response is passed to FollowsResponse.fromJsonString and
                    // its follows list is kept.
                    follows.follows = FollowsResponse
                        .fromJsonString(api.ltk.fetchFollowsById(filteredProfileIds, ""))
                        .follows
                        ?.toMutableList()
                }
                FollowingFollowerType.BRAND -> {
                    val followApiResult = api.brandsApi.fetchFollowedBrandsStatus(
                        brandsStatusRequest = BrandsStatusRequest(filteredProfileIds)
                    )
                    val followed = BrandFollowerSample.fromJsonString(followApiResult)
                    // Only nodes with isConnected true and a non-null id become Follower entries.
                    follows.follows = mutableListOf<Follower>().also { connected ->
                        followed?.nodes?.forEach { node ->
                            if (node?.isConnected == true) {
                                node.id?.let { connected.add(Follower(id = it)) }
                            }
                        }
                    }
                }
                FollowingFollowerType.CONSUMER -> {
                    // Consumers use the same status request as brands, with the extra "user"
                    // argument.
                    val followApiResult = api.brandsApi.fetchFollowedBrandsStatus(
                        brandsStatusRequest = BrandsStatusRequest(filteredProfileIds, "user")
                    )
                    val followed = BrandFollowerSample.fromJsonString(followApiResult)
                    follows.follows = mutableListOf<Follower>().also { connected ->
                        followed?.nodes?.forEach { node ->
                            if (node?.isConnected == true) {
                                node.id?.let { connected.add(Follower(id = it)) }
                            }
                        }
                    }
                }
            }
        }
        // Each follower with a profileId goes through addMemoryFollow, which publishes an ADD for
        // each one; subscribed followers are also recorded in SubscribedListFlow.
        follows.follows?.forEach { follower ->
            val profileId = follower.profileId
            if (profileId != null) {
                addMemoryFollow(profileId, followerType)
                if (follower.subscribed == true) {
                    SubscribedListFlow.addMemorySubscribe(profileId)
                }
            }
        }
        // Reached only if the request and parsing did not throw; an exception from them propagates
        // to the caller and leaves refreshDone unchanged.
        updateRefreshDone(true)
        return follows
    }

    fun notifyProfileEdited() {
        // With one buffer slot, tryEmit drops this signal while a slow subscriber still holds an
        // earlier one.
        _profileEditedEvents.tryEmit(Unit)
    }
}
