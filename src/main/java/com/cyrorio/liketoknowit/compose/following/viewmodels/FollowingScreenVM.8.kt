/*
 * Holds screen state as plain fields: nullable coroutine job handles, a retry counter and flag,
 * Compose-observable values, and two late-initialised references, with a lifecycle owner passed in
 * at construction.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.compose.following.interfaces.IRefreshScreen
import com.cyrorio.liketoknowit.compose.following.vm.IBaseVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetchDataVM
import com.cyrorio.liketoknowit.compose.navigation.interfaces.ITabScreen
import com.cyrorio.liketoknowit.compose.navigation.videocontent.interfaces.IVideoContent
import com.cyrorio.liketoknowit.compose.navigation.viewmodels.FollowingViewModel
import com.cyrorio.liketoknowit.feed.following.delegates.ScrollToTopDelegate
import com.cyrorio.liketoknowit.wishcollection.delegates.WishForProductDelegate
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent

class FollowingScreenVM(private val owner: LifecycleOwner): ITabScreen
    , IVideoContent
    , IBaseVM
    , IFetchDataVM
    , IRefreshScreen
    , ScrollToTopDelegate
    , WishForProductDelegate
    , KoinComponent {

    // Reading this before it is assigned throws UninitializedPropertyAccessException.
    private lateinit var bannerVM: BaseBannerVM

    // Null means no job is currently stored here.
    var fetchJob: Job? = null
    private var lateRefreshJob: Job? = null
    // Starts at zero and is publicly writable.
    var forcedRefreshTries = 0
    var isForcedRefresh = false

    // Compose readers of this state recompose whenever its value changes; it starts false.
    private val spinnerGaveUp: MutableState<Boolean> = mutableStateOf(false)
    // Reads inside composition are tracked, so assigning a new list triggers recomposition.
    var salesBannerItems: List<BaseBannerVM> by mutableStateOf(emptyList())

    // Like bannerVM, this must be assigned before its first read.
    private lateinit var delegate: FollowingViewModel

}
