/*
 * A Koin singleton that hands each follow or unfollow to FollowersRepository together with the
 * caller's coroutine scope and completion callback. The two shared flows keep no replay, so only
 * collectors active when a value is emitted see it. extraBufferCapacity 16 lets up to 16 values
 * wait for slow collectors, so tryEmit succeeds without suspending until that buffer is full.
 */
package com.cyrorio.liketoknowit.publishers.followers.ui

import androidx.compose.runtime.mutableStateListOf
import com.cyrorio.liketoknowit.compose.productItem.viewmodels.ProductItemVM
import com.cyrorio.liketoknowit.publishers.followers.FollowersRepository
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * App-wide follow actions: follows and unfollows go through the repository, and every screen that
 * shows creators collects [follow] and [unfollow] to update its own copies.
 */
class FollowerViewModel : KoinComponent {

    private val followersRepository: FollowersRepository by inject()

    /** Emits each publisher the user has just followed. */
    val follow = MutableSharedFlow<Publisher?>(extraBufferCapacity = 16)

    /** Emits each publisher the user has just unfollowed. */
    val unfollow = MutableSharedFlow<Publisher?>(extraBufferCapacity = 16)

    /** Product items shown in the recently shopped header. */
    val productItemStates = mutableStateListOf<ProductItemVM>()

    /**
     * Passes two new MainThreadMediatorLiveData, both tied to the caller's scope; runWhenDone does
     * nothing by default.
     */
    fun followPublisher(publisher: Publisher, coroutineScope: CoroutineScope, runWhenDone: (Boolean) -> Unit = {}) {
        followersRepository.followPublisher(
            publisher,
            MainThreadMediatorLiveData(coroutineScope),
            MainThreadMediatorLiveData(coroutineScope),
            coroutineScope,
            runWhenDone = runWhenDone,
        )
    }

    /**
     * Unlike followPublisher, no live data is created; the repository gets only the scope and the
     * callback.
     */
    fun unfollowPublisher(publisher: Publisher, coroutineScope: CoroutineScope, runWhenDone: (Boolean) -> Unit = {}) {
        followersRepository.unfollowPublisher(publisher, coroutineScope, runWhenDone)
    }
}
