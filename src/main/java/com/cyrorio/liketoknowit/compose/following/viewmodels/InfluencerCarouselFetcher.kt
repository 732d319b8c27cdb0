/*
 * Fills the avatar carousel from the follows repository. fetchData works on the owner's lifecycle
 * scope and the IO dispatcher: it joins each follow to its profile by id and turns each match into
 * a Follower with a badge count. It then switches to the main thread, replaces state.items and
 * rebuilds the carousel with setProfileAvatarCarouselItems. The carousel state is built once per
 * fetcher, and its extra bubble selects the creators tab.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.interfaces.IFetch
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.profileavatarcarousel.viewmodels.ProfileAvatarCarouselVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.influencercarousel.badges.InfluencerCarouselBadgeData
import com.cyrorio.liketoknowit.influencercarousel.viewmodels.InfluencerCarouselViewModel
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.mappers.toLegacy

import common.Repo

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * Loads the creators the user follows into the home feed's avatar carousel ([state]), each with
 * the count of new posts its badge holds, and ends the carousel with a bubble that opens the
 * creators tab.
 */
class InfluencerCarouselFetcher(val owner: LifecycleOwner) : IFetch, KoinComponent {

    /**
     * Koin's inject() is lazy, so the repository is resolved the first time fetchData uses it.
     */
    private val repo: Repo by inject()

    var state = ProfileAvatarCarouselVM(
        carouselVM = CarouselVM(),
        title = RsApplication.appContext.getString(R.string.creators_you_follow),
        extraBubbleTitle = RsApplication.appContext.getString(R.string.discover_more),
        eventSource = "home-feed",
        items = mutableStateListOf(),
        onClickExtraBubble = { TabScreen.selectTab(TabScreen.Creators) }
    )

    override var stopComposition: MutableState<Boolean> = mutableStateOf(false)
    override val refreshKey1: MutableState<String> = mutableStateOf(UUID.randomUUID().toString())

    /**
     * Fetches the followed creators, in the order the follows list gives them, and hands them to
     * [runWhenDone]; a failed fetch leaves the carousel as it was and hands on an empty list.
     */
    override fun fetchData(runWhenDone: (List<Any?>) -> Unit) {
        owner.lifecycleScope.launch(Dispatchers.IO) {
            val followers = try {
                // The feature flag is read on every call, so it decides per fetch whether the
                // network cache may answer.
                val follows = repo.fetchFollows(IsFeatureFlag.useNetworkCache()).data
                // If two profiles share an id, associateBy keeps the later one.
                val profilesById = follows?.profiles.orEmpty().associateBy { it.id }
                // A follow is dropped when its profileId is null or matches no profile. For
                // example, follows a, b and c with profiles only for a and c give two followers, a
                // then c.
                follows?.follows.orEmpty().mapNotNull { follow ->
                    val profile = follow.profileId?.let { profilesById[it] } ?: return@mapNotNull null
                    val publisher = Publisher(profile.toLegacy())
                    InfluencerCarouselViewModel.Follower(
                        publisher = publisher,
                        newPostCount = InfluencerCarouselBadgeData.badgeCount(publisher.profile.id)
                            .trimEnd('+').toIntOrNull() ?: 0
                    )
                }
            } catch (e: Exception) {
                Timber.e(e, "InfluencerCarouselFetcher: fetching follows failed")
                null
            }
            // Switches to the main thread so that the list change and runWhenDone both run there.
            withContext(Dispatchers.Main) {
                // followers is null only when the fetch threw. A successful but empty result still
                // clears the carousel.
                if (followers != null) {
                    // Clearing and then adding replaces the whole list, so creators who are no
                    // longer followed disappear.
                    state.items.clear()
                    state.items.addAll(followers)
                    state.setProfileAvatarCarouselItems()
                }
                runWhenDone(followers.orEmpty())
            }
        }
    }
}
