/*
 * Opens the gift-guide list for a publisher, always tagged with the LTKGiftGuide hashtag. Two
 * overloads accept either publisher data directly or a gift-guide list event. Both build the same
 * fragment with the same argument keys, and neither does anything without a home activity.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import androidx.core.os.bundleOf

import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.hashtags.giftguides.GiftGuidesByPublisherListFragment
import com.cyrorio.liketoknowit.hashtags.giftguides.events.GiftGuideListEvent
import com.cyrorio.liketoknowit.publishers.AlternatePublisherData

object OnGiftGuideSelected {
    /**
     * Puts the publisher data into the arguments unchanged.
     */
    fun IHomeActivity.onGiftGuideSelected(
        event: AlternatePublisherData
    ) {
        if (RsApplication.appBase.homeActivity != null) {
            KotlinExtensions.showComposableFragment(
                GiftGuidesByPublisherListFragment::class.java, bundleOf(
                    "ARG_ALTERNATE_PUBLISHER_DATA" to event,
                    "ARG_HASHTAG" to "LTKGiftGuide"
                )
            )
        }
    }

    /**
     * Wraps the event's description as the third AlternatePublisherData argument, with the first
     * two left null. The fragment therefore receives the same argument type as from the other
     * overload.
     */
    fun IHomeActivity.onGiftGuideSelected(
        event: GiftGuideListEvent
    ) {
        if (RsApplication.appBase.homeActivity != null) {
            KotlinExtensions.showComposableFragment(
                GiftGuidesByPublisherListFragment::class.java, bundleOf(
                    "ARG_ALTERNATE_PUBLISHER_DATA" to
                        AlternatePublisherData(
                            null,
                            null,
                            event.description
                        ),
                    "ARG_HASHTAG" to "LTKGiftGuide"
                )
            )
        }
    }
}
