/*
 * Builds the state for the onboarding creator-matching screen: a fixed list of up to eight
 * creators, one carousel of small post images per creator, and the heights that split the screen
 * between one large post and a row of small images. The `publishers` list comes from the creators
 * of the user's favorited LTKs, topped up with other profiles from `OnboardingApiData`, and is
 * built only once. `nonFeaturedCarouselVMs` and the size getters read `maxWidth` and `maxHeight`
 * each time they are called, so those should be set before either is read.
 */
package com.cyrorio.liketoknowit.compose.onboardingoverhaul.creatormatching

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.app.KotlinExtensions.eq
import com.cyrorio.liketoknowit.compose.carousel.viewmodels.CarouselVM
import com.cyrorio.liketoknowit.compose.ltkheroimage.viewmodels.Style
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.FavoritedLtksVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.data.OnboardingApiData
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.loader.LoaderVM
import com.cyrorio.liketoknowit.compose.onboardingoverhaul.page.PageDataVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileItemVM
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewholders.RecommendedCarouselComposableViewHolder
import com.cyrorio.liketoknowit.compose.recommendedcarousel.viewmodels.RecommendedCarouselVM
import com.cyrorio.liketoknowit.discover.model.Ltk
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

import java.util.UUID

class CreatorMatchingVM(
    val onboardPageState: FavoritedLtksVM,
    val dataState: PageDataVM,
    var maxWidth: Dp = 0.dp,
    var maxHeight: Dp = 0.dp,
    val mySize: Dp,
    val loaderVM: LoaderVM,
    val isVisible: MutableState<Boolean> = mutableStateOf(false),
    val bottomButtonClicked: MutableState<Boolean> = mutableStateOf(false),
    val playIcon: MutableState<Boolean> = mutableStateOf(true)
) {
    /**
     * Backing cache for `publishers`. Once it holds any entries it is never rebuilt or cleared
     * here.
     */
    private val _publishers: MutableList<LtkWithPublisher> = mutableListOf()
    val publishers: List<LtkWithPublisher>
        get() {
            // The list is rebuilt on every read for as long as it is still empty, for example when
            // there are no favorites and no profiles are available.
            if (_publishers.isEmpty()) {
                val publishers: MutableList<LtkWithPublisher> = mutableListOf()
                val publisherIds: MutableList<String?> = mutableListOf()
                // Keeps one LTK per creator profile id. LTKs with a null publisher or profile id
                // all share the null key, so only the first of them survives.
                val uniqueProfiles = onboardPageState.ltksFavorited.distinctBy { it.publisher?.profile?.id  }
                publishers.addAll(uniqueProfiles)
                publisherIds.addAll(publishers.map { it.publisher?.profile?.id })

                // Shuffles the shared onboarding data before picking, which changes the order
                // every other reader of `OnboardingApiData.data` sees.
                OnboardingApiData.data.shuffle()

                val randomIds: MutableList<String> = mutableListOf()
                val randomData: MutableList<LtkWithPublisher> = mutableListOf()
                // top up the user-selected publishers with random profiles, up to eight in total
                for (i in publishers.size + 1..8){
                   // Each pick takes the first profile not already favorited or picked. A null
                   // profile id is recorded as an empty string, and a pick that finds no profile
                   // adds nothing, so the total can stay below eight.
                   val randomPublisher = OnboardingApiData.data.profiles.
                   firstOrNull { !publisherIds.contains(it.id) && !randomIds.contains(it.id) }?.apply { randomIds.add(this.id ?: "") }
                       ?.let { LtkWithPublisher(Ltk(), it.toPublisher) }
                    randomPublisher?.apply { randomData.add(this) }
                }
                _publishers.addAll(publishers)
                _publishers.addAll(randomData)
                // Resets the event flags so they hold exactly the current publishers, each
                // starting at false.
                hasEmittedEvent.clear()
                _publishers.forEach {
                    hasEmittedEvent[it] = false
                }
            }
            return _publishers
        }

    /**
     * Keyed by `LtkWithPublisher`, so the lookup depends on that type's equality. The map is
     * filled when `publishers` is first built.
     */
    val hasEmittedEvent: MutableMap<LtkWithPublisher, Boolean> = mutableMapOf()
    val selectedPublishersAvatarUrls: MutableList<String> = mutableListOf()
    val isFeedReady: MutableState<Boolean> = mutableStateOf(false)
    val isOnBoardingRequestedFromSSOScreen: MutableState<Boolean> = mutableStateOf(false)

    companion object {

        // Fits four images across after 12 dp of padding on each side and three 2 dp gaps. For a
        // 360 dp width: (360 − 24 − 6) / 4 = 82.5 dp.
        fun getSmallImageWidth(maxWidth: Dp) =
            ((maxWidth - 12.dp * 2f) - 2.dp * 3f) / 4f

        // Uses a 1.2 height-to-width ratio, so an 82.5 dp image is 99 dp tall.
        fun getSmallImageHeight(width: Dp) = width * 1.2f

        private fun carouselVM(ltkWithPublisher: LtkWithPublisher, maxWidth: Dp): CarouselVM {
            val smallImageWidth = getSmallImageWidth(maxWidth)
            val smallImageHeight = getSmallImageHeight(smallImageWidth)
            return RecommendedCarouselVM(
                profileVM = ProfileVM(
                    id = (ltkWithPublisher.publisher?.profile?.id ?: UUID.randomUUID().toString()),
                ),
                carouselVM = CarouselVM(
                    modifier = Modifier
                        .padding(0.dp)
                        .fillMaxWidth(fraction = 1f)
                        .wrapContentHeight(align = Alignment.CenterVertically),
                ),
                ltkImageSide = smallImageWidth,
                item = RecommendedCarouselComposableViewHolder.Item(
                    profileItemVM = ProfileItemVM(
                        Publisher(ProfileLegacy()),
                        null,
                    ),
                )
            ).apply {
                setRecommendedCarouselItems(
                    (OnboardingApiData.data.ltks.filter {
                        // Picks up to four of this creator's LTKs, skipping the featured post,
                        // which is shown separately as the large image.
                        it.profileId.eq(ltkWithPublisher.publisher?.profile?.id) && !it.id.eq(ltkWithPublisher.publisher?.featuredPostId)
                    }.take(4)).map { LtkWithPublisher(it.toLtk, ltkWithPublisher.publisher) },
                    Style.FIXED,
                    smallImageWidth,
                    smallImageHeight,
                    false
                )
            }.carouselVM
        }
    }

    val nonFeaturedCarouselVMs: List<CarouselVM>
        get() {
            // Creates new carousel view models on every read, using the current `maxWidth`.
            return publishers.map {
                carouselVM(it, maxWidth).apply {
                    horizontalArragement = Arrangement.SpaceBetween
                }
            }
        }

    val videoPlayerStateListener = PlayerStateListener(dataState)

    /**
     * Whatever height is left after one row of small images and 8 dp of spacing. With `maxHeight`
     * 700 dp and `maxWidth` 360 dp, this is 700 − 99 − 8 = 593 dp.
     */
    val postHeight: Dp  get() = maxHeight - fourPostsHeight - 4.dp  * 2f
    /**
     * Despite its name, this is the height of a single small image, since all four images sit in
     * one row.
     */
    val fourPostsHeight: Dp get() {
        return getSmallImageHeight(getSmallImageWidth(maxWidth))
    }
}
