package models.flows.subscripedlistflow

import common.CoroutineScope
import common.PlatformWeakReference
import common.Repo
import common.api.Api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

import models.Profile
import models.flows.flowlistchange.FlowListChange
import models.flows.flowlistchange.FlowListChangeType
import models.flows.subscribedflow.SubscribedFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object SubscribedListFlow : KoinComponent {
    private var fanOutJob: Job? = null
    private val modifyingList = false
    private val api : Api by inject()
    private val repo : Repo by inject()
    private var userProfileId = ""

    // Weakly held registry of live SubscribedFlow instances.
    // Used to fan-out each change to the subscribers of the changed profile.
    private val registryLock = Any()
    private val registeredFlows = mutableListOf<PlatformWeakReference<SubscribedFlow>>()
    // Every change is queued for the fan-out, so none is conflated away.
    private val fanOutChanges = Channel<FlowListChange>(Channel.UNLIMITED)

    internal fun register(flow: SubscribedFlow) {
        synchronized(registryLock) {
            // Entries whose flow has been garbage collected are dropped on every register, so the
            // list does not keep growing with dead references.
            registeredFlows.removeAll { it.get() == null }
            registeredFlows.add(PlatformWeakReference(flow))
        }
        ensureFanOutStarted()
    }

    private fun ensureFanOutStarted() {
        synchronized(registryLock) {
            // Only one collector runs at a time. A new one is launched only if there was none or
            // the previous job is no longer active.
            if (fanOutJob?.isActive == true) return
            fanOutJob = CoroutineScope.ioScope.launch(Dispatchers.Default) {
                fanOutChanges.receiveAsFlow().collect { change ->
                    if (change.changeType == FlowListChangeType.NONE) return@collect
                    val isSubscribing = change.changeType == FlowListChangeType.ADD
                    val matching = mutableListOf<SubscribedFlow>()
                    // Matches are collected while holding the lock, but applyRemoteChange runs
                    // after it is released. Subscriber callbacks therefore never run while the
                    // registry is locked.
                    synchronized(registryLock) {
                        with(registeredFlows.iterator()) {
                            while (hasNext()) {
                                val flow = next().get()
                                if (flow == null) {
                                    remove()
                                } else if (flow.profileId == change.profileId) {
                                    matching.add(flow)
                                }
                            }
                        }
                    }
                    matching.forEach { it.applyRemoteChange(isSubscribing) }
                }
            }
        }
    }

    private val _changedProfileId = MutableStateFlow(
        FlowListChange("", FlowListChangeType.NONE)
    )
    val changedProfileId = _changedProfileId.asStateFlow()

    //retained profile for global use, so a modal can access the profile anywhere immediately
    private val _modalProfile = MutableStateFlow(models.Profile())
    val modalProfile = _modalProfile.asStateFlow()

    private val _isModalOpen = MutableStateFlow(false)
    val isModalOpen = _isModalOpen.asStateFlow()

    fun updateModalProfile(value: models.Profile) {
        _modalProfile.value = value
    }

    fun updateIsModalOpen(value: Boolean) {
        _isModalOpen.value = value
    }

    fun updateUserProfileId(profileId: String) {
        userProfileId = profileId
    }

    fun updateProfile(listChange: FlowListChange) {
        _changedProfileId.value = listChange
        fanOutChanges.trySend(listChange)
    }


    //in-memory list of subscribed profile ids
    private val subscribedList = mutableListOf<String>()

    fun unsubscribe(profileId: String) : Any? {
        return try {

            val subscribedID = checkSubscribed(profileId)
            if (subscribedID != null) {
                CoroutineScope.ioScope.launch(Dispatchers.IO) {
                    api.subscribe.unsubscribe(profileId)
                }
                // The in-memory list changes right away, without waiting for the network call
                // launched above.
                subscribedList.remove(subscribedID)
                MainScope().launch {
                    updateProfile(FlowListChange(profileId, FlowListChangeType.REMOVE))
                }
            } else {
                null
            }

        } catch (e: Exception) {
            repo.onConsoleLog("SubscribedListFlow", "unsubscribe caught exception: ${e.message}")
        }
    }

    fun removeMemorySubscribe(profileId: String) : Any? {
        return try {

            val subscribedID = checkSubscribed(profileId)
            if (subscribedID != null) {
                // Only memory changes here. No API call is made and no REMOVE is emitted.
                subscribedList.remove(subscribedID)
            }
             else {
                null
            }

        } catch (e: Exception) {
            repo.onConsoleLog("SubscribedListFlow", "removeMemorySubscription caught exception: ${e.message}")
        }
    }

    fun addMemorySubscribe(profileId: String) : Any? {
        return try  {

            //make sure we haven't already appended the profile id to avoid dupes.
            val subscribed = checkSubscribed(profileId)
            if (subscribed == null) {
                subscribedList.add(profileId)
                //keep only the 100 most recent ids to limit the memory footprint.
                try {
                    // The oldest ids sit at index 0. For example, at 103 entries removeCount is 3
                    // and indices 0 to 2 are dropped, leaving 100. Below 100 the count is clamped
                    // to 0.
                    val removeCount = maxOf(0, subscribedList.size - 100)
                    repeat(removeCount) {
                        subscribedList.removeAt(0)
                    }
                } catch (e: Exception) {

                }
                //notify observers that the profile is subscribed.
                MainScope().launch {
                    updateProfile(FlowListChange(profileId, FlowListChangeType.ADD))
                }
            } else {
                null
            }

        } catch (e: Exception) {
            repo.onConsoleLog("SubscribedListFlow", "addMemorySubscribe caught exception: ${e.message}")
        }
    }

    fun subscribe(profileId : String) : Any? {

        //subscribe the profile and notify observers of the change.

        return try  {

            val isSubscribed = checkSubscribed(profileId)
            if (isSubscribed == null) {
                // The id is recorded and ADD is emitted before the network request is started, so
                // observers see the change right away.
                subscribedList.add(profileId)
                MainScope().launch {
                    updateProfile(FlowListChange(profileId, FlowListChangeType.ADD))
                }
                CoroutineScope.ioScope.launch(Dispatchers.IO) {
                    api.subscribe.subscribe(profileId)
                }
            } else {
                null
            }

        } catch (e: Exception) {
            repo.onConsoleLog("SubscribedListFlow", "subscribe caught exception: ${e.message}")
        }
    }


    /**
     * A REMOVE is emitted for each id before the list is emptied. changedProfileId may show only
     * the last of them; the fan-out gets each one.
     */
    fun clear() {
        subscribedList.forEach {
            updateProfile(FlowListChange(it, FlowListChangeType.REMOVE))
        }
        subscribedList.clear()
    }

    fun addAll(subscribers: List<String>) {
        subscribers.forEach {
            updateProfile(FlowListChange(it, FlowListChangeType.ADD))
        }
        // Incoming ids not already present are appended once each, without applying the 100-entry
        // limit.
        subscribedList.addAll(subscribers.distinct().filter { it !in subscribedList })
    }

    //this can possibly give us nil returns so nulls must be checked
    fun checkSubscribed(profileId: String) : String? {
        return internalReturnSubscribedFlow(profileId)
    }

    //builds a SubscribedFlow reflecting whether the profile is currently subscribed
    fun returnSubscribedFlow(profileId: String) : SubscribedFlow {
        // The subscribed flag comes from the in-memory list only, so it reflects a snapshot taken
        // at build time.
        return if (internalReturnSubscribedFlow(profileId) != null) {
            SubscribedFlow(profileId, true, false)
        } else {
            SubscribedFlow(profileId, false, false)
        }
    }

    private fun internalReturnSubscribedFlow(profileId: String) : String? {
        return try {
            // This returns the matching id itself, or null when the id is absent.
            subscribedList.find { it == profileId }
        } catch (e: Exception) {
            null
        }
    }
}
