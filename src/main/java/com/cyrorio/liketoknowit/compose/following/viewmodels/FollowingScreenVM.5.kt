/*
 * Declares the following-feed view model. It takes a lifecycle owner and a preferences store, and
 * keeps its state in private fields: a nullable connectivity subscriber, recovery bookkeeping, two
 * observation flags, and Compose snapshot state for the segment list and the selected index.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.compose.following.HomeFeedSegment
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.connectivity.ConnectionChangeSubscriber
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import org.koin.core.component.KoinComponent

/**
 * Following feed VM.
 *
 * Maintains the home feed segments (fixed labels or dynamic interests) and the
 * curated interest ids kept in the home preferences.
 */
class FollowingScreenVM(
    private val owner: LifecycleOwner,
    private val homePrefs: SharedPreferences
) : ITabScreen,
    IVideoContent,
    IBaseVM,
    IFetchDataVM,
    IRefreshScreen,
    ScrollToTopDelegate,
    WishForProductDelegate,
    KoinComponent
{
    // Null until a subscriber is assigned, so any code that uses it must handle the null case.
    private var connectionChangeSubscriber: ConnectionChangeSubscriber? = null

    // @Volatile makes a write to this flag visible to reads on other threads straight away.
    @Volatile
    private var interestRecoveryInFlight: Boolean = false
    // Zero until a recovery attempt is recorded, measured in milliseconds.
    private var lastInterestRecoveryAttemptMs: Long = 0L
    private var observingConnectivity: Boolean = false
    private var observingCurateChanges: Boolean = false
    // Compose readers of this list recompose when items are added, removed or replaced.
    private val segments: SnapshotStateList<HomeFeedSegment> = mutableStateListOf()
    // Starts at 0, the first position in segments, and changes to it recompose its readers.
    private val selectedSegmentIndex: MutableIntState = mutableIntStateOf(0)

}
