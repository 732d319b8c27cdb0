/*
 * Keeps the Following screen's state in one class: Compose snapshot state the UI can observe
 * (segment list, selected index, settling flag, banner flag), plain fields for scroll position and
 * fetch flags, and dependencies injected by Koin.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.reactions.PostReactionVM
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import common.Repo
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class FollowingScreenVM() : ITabScreen, IVideoContent, IBaseVM, IFetchDataVM, IRefreshScreen, ScrollToTopDelegate, WishForProductDelegate, KoinComponent {
    /**
     * Volatile, so a write from one thread is seen by reads on other threads without locking.
     */
    @Volatile
    private var forYouConfirmedEmptyAutoRetried = false
    /**
     * Null until a coroutine Job is stored here.
     */
    private var forYouEmptyStateGraceJob: Job? = null
    private var forceNextRestoreToTop = false
    private var isFetchingActivities = false
    /**
     * Together with the offset below, zero for both points at the first item with no offset.
     */
    private var savedScrollIndex = 0
    private var savedScrollOffset = 0
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var activitiesFetcher: ActivitiesFetcher
    private val _feedScrollToTopGeneration: MutableIntState
    private val _feedScrollToTopConsumedGeneration: MutableIntState
    /**
     * Koin resolves this lazily on first access, not during construction.
     */
    val postReactionVM: PostReactionVM by inject()
    private val homePrefs: SharedPreferences
    private val repo: Repo by inject()
    val segments: SnapshotStateList<HomeFeedSegment>
    val selectedSegmentIndex: MutableIntState
    /**
     * Backed by snapshot state, so composables that read it recompose when it changes, and only
     * code in this module can set it.
     */
    var isForYouEmptyStateSettling: Boolean by mutableStateOf(false)
        internal set
    private val tabFetchTimestamp: MutableMap<String, Long>
    val showNewPostsBanner: MutableState<Boolean>
}
