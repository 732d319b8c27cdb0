/*
 * Holds the Compose state for a gift guide banner and, in its companion, fetches banner content
 * for a page and builds a preset banner. checkFeedForBanner suspends while it loads content for
 * the page type chosen from the view. It keeps the result in one companion field that every caller
 * shares. allGiftGuides fills the title and subtitle from string resources. Its click handler
 * checks connectivity, looks up the gift guide hashtag on the IO dispatcher, then posts a
 * selection event on the main dispatcher.
 */
package com.cyrorio.liketoknowit.compose.giftguidebanner.viewmodels

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.banner.BannerContent
import com.cyrorio.liketoknowit.compose.banner.viewmodels.BaseBannerVM
import com.cyrorio.liketoknowit.hashtags.HashtagSelectedEvent
import com.cyrorio.liketoknowit.hashtags.giftguides.shopnowbanner.GiftGuideBannerView
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.NetworkUtilities

import common.ConfigSettings

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

import models.presentationservice.BannerPageType

/**
 * waitForHeroImage defaults from heroImage. With the default blank image it starts false. Any
 * non-blank heroImage passed in makes it start true, unless waitForHeroImage is also given.
 */
class GiftGuideBannerVM
(
    val title: MutableState<String> = mutableStateOf("Shop my gift guides"),
    val subtitle: MutableState<String> = mutableStateOf(""),
    val heroImage: MutableState<String> = mutableStateOf(""),
    val showGiftGuide: MutableStateFlow<Boolean> = MutableStateFlow(false),
    val waitForHeroImage :MutableState<Boolean> = mutableStateOf(!heroImage.value.isBlank()),
    var imageSide: Dp = (110).dp,
    var isShortVersion :MutableState<Boolean> = mutableStateOf(false),
    var onClick: () -> Unit = {},
) {

    companion object {

        /**
         * Overwritten on each checkFeedForBanner call, and set to null when no banner is found.
         */
        var banner: BaseBannerVM? = null
        suspend fun checkFeedForBanner(view : GiftGuideBannerView = GiftGuideBannerView.FOLLOW) : Boolean {

            // Any view not matched by the branches below falls back to the FOLLOW page type, the
            // same as the default argument.
            banner = when (view)
            {
                GiftGuideBannerView.SHOP -> BannerContent.checkForBanner(bannerPageType =  BannerPageType.PROFILE)
                GiftGuideBannerView.LTK ->  BannerContent.checkForBanner(bannerPageType =  BannerPageType.LTK )
                GiftGuideBannerView.FOLLOW -> BannerContent.checkForBanner(bannerPageType =  BannerPageType.FOLLOW )
                else ->  BannerContent.checkForBanner(bannerPageType =  BannerPageType.FOLLOW )
            }
            return banner != null
        }


        fun allGiftGuides(
            scope: CoroutineScope,
            context: Context,
        ): GiftGuideBannerVM {

            return GiftGuideBannerVM(title = mutableStateOf(context.getString(R.string.need_gift_ideas_question_mark)),
                subtitle = mutableStateOf(context.getString(R.string.start_with_ltk_gift_guides)),
                 waitForHeroImage = mutableStateOf(false),
               onClick = {
                   if (NetworkUtilities.isOnlineOrToast()){

                       // Look up the gift guide hashtag off the main thread, then post the selection on main
                       scope.launch(Dispatchers.IO) {
                           // Takes the first configured hashtag whose key matches. When none
                           // matches, the let below is skipped and the click posts nothing.
                           val hashtag = ConfigSettings.hashTags.firstOrNull { it.key == "LTKGiftGuide" }
                           hashtag?.let { hashTag ->
                               scope.launch(Dispatchers.Main) {
                                   // The event is posted from a coroutine on the main dispatcher,
                                   // after the lookup on IO has finished.
                                   MainBus.sBus.post(
                                       HashtagSelectedEvent(
                                           hashTag,
                                           context.getString(R.string.ltk_gift_guides),
                                           true
                                       )
                                   )
                               }
                           }
                       }
                   }
                }
                )
            }
        }
    }
