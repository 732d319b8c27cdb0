/*
 * Adapts a Braze ShortNewsCard or TextAnnouncementCard into a row model for the activity screen.
 * The companion's initialize overloads resolve the deeplink from the card url or its extras, then
 * copy the clicked, removed and created values. They also store a shortened relative date. The
 * isRead, isRemoved and displayDescription fields are Compose MutableState, so the UI recomposes
 * when clicks or formatting change them. A row click goes through invokeDeeplinkClick or
 * openDeeplinkUrl, which marks the card read and then posts a routing event on MainBus. An avatar
 * click posts either a video-feed or a publisher event.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner

import com.braze.models.cards.Card
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.braze.OpenBrazeCardInCollabsWebViewEvent
import com.cyrorio.liketoknowit.braze.RsBrazeManager
import com.cyrorio.liketoknowit.compose.navigation.ScreenNavigation
import com.cyrorio.liketoknowit.compose.theme.runway_foundations_semantic_general_text_color_text_strongest
import com.cyrorio.liketoknowit.compose.video.SvfFeedType
import com.cyrorio.liketoknowit.compose.video.viewmodels.SwipeableVideoFeedVM
import com.cyrorio.liketoknowit.promotion.UrlRouter
import com.cyrorio.liketoknowit.publishers.PublisherSelectedEvent
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher
import com.cyrorio.liketoknowit.utilities.MainBus
import com.cyrorio.liketoknowit.utilities.relativeDate

import common.CoroutineScope

import kotlinx.coroutines.launch

import models.VideoAt
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflow.enums.DailyDropStatus
import models.flows.dailydropflows.AllCreatorsDailyDropsVM

import timber.log.Timber

import java.io.UnsupportedEncodingException
import java.util.UUID

/**
 * The constructor values are plain vars, so changing them does not trigger recomposition; only the
 * MutableState fields do.
 */
open class ActivityShortNewsCard(
    var description: String = "",
    var isPinned: Boolean = false,
    var title: String = "",
    var trailingImageUrl: String = "",
    var deeplinkUrl: String = "",
    var openUriInWebView: Boolean = false,
    var card: Card? = null,
    var extras: Map<String, String> = LinkedHashMap(),
) {
    var created: Long = 0L
    val isRead: MutableState<Boolean> = mutableStateOf(false)
    val isRemoved: MutableState<Boolean> = mutableStateOf(false)
    /**
     * Created once per instance, so notificationOpeningKey returns the same value on every read
     * when there is no card id and no deeplink.
     */
    private val transientOpeningKey: String = UUID.randomUUID().toString()
    var createdString = ""
    /**
     * Seeded from the constructor description only; later writes to description do not update it
     * unless formatDisplayName runs again.
     */
    val displayDescription: MutableState<String> = mutableStateOf(description)

    /**
     * Key for a notification open: the card id, else the trimmed deeplink,
     * else a random key fixed for this instance.
     */
    val notificationOpeningKey: String
        get() {
            // A blank id is skipped, so with id "" and deeplink " /x " the key becomes "/x".
            card?.id?.takeIf { it.isNotBlank() }?.let { return it }
            return deeplinkUrl.trim().takeIf { it.isNotEmpty() } ?: transientOpeningKey
        }

    fun formatDisplayName(displayName: String) {
        if (displayName.isNotBlank()) {
            // Every occurrence of displayName is wrapped in bold, coloured HTML and followed by a
            // non-breaking space. Each call starts from the untouched description, so repeated
            // calls do not nest markup.
            displayDescription.value = description.replace(displayName, "<b><font color=\"${runway_foundations_semantic_general_text_color_text_strongest}\">${displayName}</font></b>&nbsp;")
        }
    }

    fun avatarClick(
        dailyDropFlow: SingleCreatorDailyDropsFlow,
        allCreators: AllCreatorsDailyDropsVM,
        owner: LifecycleOwner?,
        context: Context?
    ) {
        val profileLegacy = ProfileLegacy.fromNewProfile(dailyDropFlow.profile.value)
        val publisherSelectedEvent = PublisherSelectedEvent(Publisher(profileLegacy))
        val status = dailyDropFlow.status.value
        // HIGHLIGHTED opens the daily-drops video feed, and every other status opens the creator's
        // publisher page.
        when (status) {
            DailyDropStatus.HIGHLIGHTED -> {
                CoroutineScope.mainScope.launch {
                    // The feed is reset to its first video before it is shown. The work runs later
                    // on the main scope, so this method returns before any navigation.
                    allCreators.flow.updateVideoAt(VideoAt(0, 0))
                    // Without an owner or a context, only the position reset happens and no feed
                    // is posted.
                    if (owner != null && context != null) {
                        val headerState = ScreenNavigation.globalSearchHeaderState.value
                        headerState.hideGlobalSearch()
                        MainBus.sBus.post(SwipeableVideoFeedVM(allCreators.flow, SvfFeedType.HVF, "home-feed-daily-drops", referrer = "activity-center"))
                    }
                }
            }

            else -> {
                MainBus.sBus.post(publisherSelectedEvent)
            }
        }
    }

    fun markCardAsRead() {
        // With no Braze card there is nothing to mark, and isRead keeps its current value.
        if (card == null) return
        RsBrazeManager.setCardAsRead(card!!)
        isRead.value = true
    }

    fun invokeDeeplinkClick(alreadyMarkedRead: Boolean = false) {
        openDeeplinkUrl(deeplinkUrl, alreadyMarkedRead)

    }

    /**
     * Pass alreadyMarkedRead = true when the caller has already marked the card, to avoid a second
     * Braze call.
     */
    fun openDeeplinkUrl(url: String, alreadyMarkedRead: Boolean = false) {
        try {
            if (!alreadyMarkedRead) {
                // This runs before navigation, so a card stays marked read even if routing then
                // throws.
                markCardAsRead()
            }
            navigateTranslatedDeeplink(url)
        } catch (ex: Exception) {
            // Any failure, including UnsupportedEncodingException from the translator path, is
            // logged at debug level and swallowed, so a bad link cannot crash the click.
            Timber.d(ex, "Activity deeplink: Could not open deeplink")
        }
    }

    /**
     * Single choke point for short-news / text-announcement deep link routing,
     * reached via [openDeeplinkUrl].
     */
    @Throws(UnsupportedEncodingException::class)
    private fun navigateTranslatedDeeplink(rawUrl: String) {
        val user = User.currentUser
        // A null current user is treated as a non-publisher.
        val isPublisher = user?.isPublisherById() == true
        // A Blank result does nothing. A Native result goes to the in-app UrlRouter, and a
        // BukimiWebView result opens the collabs web view.
        when (val result = CreatorNotificationDeeplinkTranslator.translate(rawUrl, isPublisher, openUriInWebView)) {
            is CreatorNotificationDeeplinkTranslator.Result.Blank -> Unit
            is CreatorNotificationDeeplinkTranslator.Result.Native -> {
                MainBus.sBus.post(UrlRouter(result.url))
            }
            is CreatorNotificationDeeplinkTranslator.Result.BukimiWebView -> {
                MainBus.sBus.post(OpenBrazeCardInCollabsWebViewEvent(result.url))
            }
        }
    }

    companion object {
        /**
         * Braze `extras` keys that may carry a deeplink, in strict order.
         */
        internal val EXTRAS_DEEPLINK_KEYS = listOf(
            "deeplink",
            "url",
            "deep_link",
            "action_url",
            "link",
            "destination"
        )

        /**
         * Deeplink precedence: a present BrazeCard `url` wins; only when it is
         * blank/absent do we fall back to well-known Braze `extras` keys, in the
         * strict order above. A present-but-blank key still advances the scan.
         */
        internal fun resolveDeeplinkUrl(cardUrl: String?, extras: Map<String, String>): String {
            cardUrl?.takeIf { it.isNotBlank() }?.let { return it }
            for (key in EXTRAS_DEEPLINK_KEYS) {
                // Example: cardUrl " " with extras {"url" to "", "link" to "a"} gives "a". If no
                // key holds a non-blank value, the result is "".
                extras[key]?.takeIf { it.isNotBlank() }?.let { return it }
            }
            return ""
        }

        fun initialize(shortNewsCard: ShortNewsCard): ActivityShortNewsCard {
            val vehicleCell = ActivityShortNewsCard(
                description = shortNewsCard.description,
                isPinned = shortNewsCard.isPinned,
                title = shortNewsCard.title ?: "",
                trailingImageUrl = shortNewsCard.imageUrl,
                deeplinkUrl = resolveDeeplinkUrl(shortNewsCard.url, shortNewsCard.extras),
                openUriInWebView = shortNewsCard.openUriInWebView,
                card = shortNewsCard,
                extras = shortNewsCard.extras,
            )
            // Mirrors Braze's clicked and removed flags, so cards clicked earlier show as read.
            vehicleCell.isRead.value = shortNewsCard.isClicked
            vehicleCell.isRemoved.value = shortNewsCard.isRemoved
            vehicleCell.created = shortNewsCard.created
            val relativeDate = vehicleCell.created.relativeDate()
            // The result keeps the text up to one character past the first space, then strips
            // spaces. For a value like "5 minutes ago", substring(0, 3) gives "5 m" and then "5m".
            // With no space, indexOf is -1, so only the first character remains.
            val cleanRelativeDate = relativeDate.substring(0, relativeDate.indexOf(" ") + 2).replace(" ", "")
            vehicleCell.createdString = cleanRelativeDate
            return vehicleCell
        }

        /**
         * TextAnnouncementCard initializer
         */
        fun initialize(card: TextAnnouncementCard): ActivityShortNewsCard {
            // Same as the ShortNewsCard path, except that a text announcement has no image, so
            // trailingImageUrl is empty.
            val cell = ActivityShortNewsCard(
                description = card.description,
                isPinned = card.isPinned,
                title = card.title ?: "",
                trailingImageUrl = "",
                deeplinkUrl = resolveDeeplinkUrl(card.url, card.extras),
                openUriInWebView = card.openUriInWebView,
                card = card,
                extras = card.extras,
            )
            cell.isRead.value = card.isClicked
            cell.isRemoved.value = card.isRemoved
            cell.created = card.created
            val relativeDate = cell.created.relativeDate()
            // Applies the same first-space trimming as the ShortNewsCard initializer.
            val cleanRelativeDate = relativeDate.substring(0, relativeDate.indexOf(" ") + 2).replace(" ", "")
            cell.createdString = cleanRelativeDate
            return cell
        }
    }
}
