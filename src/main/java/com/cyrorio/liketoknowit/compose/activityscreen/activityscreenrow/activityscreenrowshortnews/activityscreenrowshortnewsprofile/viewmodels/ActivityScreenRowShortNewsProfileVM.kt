/*
 * Builds the display state for one short-news activity row. It first takes a display name, avatar
 * URL and profile id from the card's extras map. When a profile id is present, it fetches that
 * profile through the posts API and fills in any blank fields from the response. Results are
 * published through read-only StateFlows backed by mutable ones, which parseNotificationItemData
 * writes and a UI can collect. With autoLoadDailyDropAvatar set, it also builds a single-creator
 * daily-drop flow, preloads its avatar data on the main scope and may create a carousel view model
 * whose click handler forwards to the card.
 */
package com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.activityscreenrowshortnewsprofile.viewmodels

import android.content.Context
import android.content.res.Resources

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner

import api.posts.Posts

import com.cyrorio.liketoknowit.compose.activityscreen.activityscreenrow.activityscreenrowshortnews.ActivityShortNewsCard
import com.cyrorio.liketoknowit.compose.dailydropscarousel.viewmodels.DailyDropsCarouselVM
import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy

import common.api.Api
import common.extensions.KotlinExtensions.unwrapString
import common.format

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import models.Profile
import models.dailydrops.DailyDrop
import models.flows.dailydropflow.SingleCreatorDailyDropsFlow
import models.flows.dailydropflow.enums.DailyDropBorderStyle
import models.flows.dailydropflow.viewmodels.SingleCreatorDailyDropsVM
import models.flows.dailydropflows.AllCreatorsDailyDropsVM
import models.flows.video.flows.AllCreatorsVideosFlow

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

/**
 * As a data class, equals and hashCode cover only the three constructor properties. Because
 * dailyDropsCarouselVM is among them and is assigned during parsing, the hash of an instance can
 * change after parseNotificationItemData runs.
 */
data class ActivityScreenRowShortNewsProfileVM(
    val notificationItem: ActivityShortNewsCard,
    val autoLoadDailyDropAvatar: Boolean = true,
    var dailyDropsCarouselVM: DailyDropsCarouselVM? = null
) : KoinComponent {

    val api: Api by inject()

    /**
     * Set to true before the request is sent, so a failed fetch is not retried by later calls on
     * the same instance.
     */
    var gotProfile = false

    /**
     * Stays null until a daily-drop flow is published. The null check in parseNotificationItemData
     * stops a later call from building a second flow.
     */
    var _dailyDropState: MutableStateFlow<SingleCreatorDailyDropsFlow?> = MutableStateFlow(null)
    val dailyDropState: StateFlow<SingleCreatorDailyDropsFlow?> = _dailyDropState.asStateFlow()

    var _profile: MutableStateFlow<Profile?> = MutableStateFlow(null)
    val profile: StateFlow<Profile?> = _profile.asStateFlow()

    /**
     * An empty string means no avatar has been resolved yet. The fetched value is written only
     * while this is blank.
     */
    var _avatarUrl: MutableStateFlow<String> = MutableStateFlow("")
    val avatarUrl: StateFlow<String> = _avatarUrl.asStateFlow()

    var _displayName: MutableStateFlow<String> = MutableStateFlow("")
    val displayName: StateFlow<String> = _displayName.asStateFlow()

    /**
     * Values from the extras are published before any network work, so collectors can show them at
     * once. imageSize is used only by the carousel view model, and owner and context only by the
     * avatar click handler.
     */
    suspend fun parseNotificationItemData(imageSize: Int, owner: LifecycleOwner? = null, context: Context? = null) {
        _displayName.value = resolveDisplayName(notificationItem.extras)
        _avatarUrl.value = resolveAvatarUrl(notificationItem.extras)

        val profileId = resolveProfileId(notificationItem.extras)
        // A blank or missing id becomes null here. The run block then formats the card name and
        // returns from the whole function without a fetch, for example when extras are
        // {"creator_profile_id": " "}.
        val fetchCardProfile = profileId.ifBlank { null } ?: run {
            notificationItem.formatDisplayName(_displayName.value)
            return
        }
        try {
            // This return sits inside the try, so a repeat call skips the fetch and also skips
            // every formatDisplayName call below.
            if (gotProfile) return
            gotProfile = true
            // Requests a single post with profiles included, filtered to this profile. Only the
            // first entry of the response's profiles array is read.
            val postsJson = api.posts.fetchPostsFromV3PostsApi(
                includes = listOf(Posts.Companion.Includes.PROFILES),
                profiles = listOf(fetchCardProfile),
                limit = 1,
                useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
            // The cast throws if the top-level JSON is not an object. The outer catch handles that
            // by logging and formatting the current name.
            val apiResponse = format.parseToJsonElement(postsJson) as JsonObject
            val profiles = apiResponse["profiles"]?.jsonArray
            val profileJsonObject = profiles?.firstOrNull()?.jsonObject

            if (profileJsonObject != null) {
                // Values from the extras take precedence. The response only fills fields that are
                // still blank.
                if (_avatarUrl.value.isBlank()) {
                    _avatarUrl.value = profileJsonObject["avatar_url"]?.jsonPrimitive?.unwrapString() ?: ""
                }
                if (_displayName.value.isBlank()) {
                    _displayName.value = profileJsonObject["display_name"]?.jsonPrimitive?.unwrapString() ?: ""
                }

                if (autoLoadDailyDropAvatar && _dailyDropState.value == null) {
                    val allCreatorsDailyDropsFlow = AllCreatorsVideosFlow()
                    val allCreatorsDailyDropsVM = AllCreatorsDailyDropsVM(allCreatorsDailyDropsFlow, api)
                    // If either conversion yields null, no daily-drop flow is built and the
                    // carousel step is skipped.
                    val newProfile = Profile.fromJsonObject(profileJsonObject)
                    val legacyProfile = newProfile?.let { ProfileLegacy.fromNewProfile(it) }
                    val singleCreatorDailyDropsFlow = if (legacyProfile == null) null else SingleCreatorDailyDropsFlow(
                        DailyDrop(profileId)
                    )

                    singleCreatorDailyDropsFlow?.let {
                        val dailyDropsVM = it.state as SingleCreatorDailyDropsVM
                        dailyDropsVM.borderType = DailyDropBorderStyle.MULTIPLE
                        // Converts 90 dp to pixels using the system display density. For example,
                        // a density of 3.0 gives 270 px.
                        dailyDropsVM.avatarSizePx = (90f * Resources.getSystem().displayMetrics.density).toInt()
                    }
                    // Drops everything from the first "?", so "a.jpg?w=100" becomes "a.jpg".
                    val baseAvatarUrl = stripQueryString(_avatarUrl.value)
                    singleCreatorDailyDropsFlow?.updateProfile(Profile(profileId, _displayName.value, avatarUrl = baseAvatarUrl).apply {
                        profileAvatarUrl = legacyProfile?.avatarUrl ?: ""
                    })
                    singleCreatorDailyDropsFlow?.let { singleCollectionsFlow ->
                        allCreatorsDailyDropsFlow.updateCreators(mutableListOf(singleCollectionsFlow), false)
                        try {
                            // launch returns immediately, so this catch only sees failures thrown
                            // while launching. The flow is published from inside the coroutine
                            // after both preloads finish, which means the carousel check below can
                            // run before that.
                            MainScope().launch {
                                (singleCollectionsFlow.state as? SingleCreatorDailyDropsVM)?.let {
                                    it.preloadAvatarData(api)
                                    singleCollectionsFlow.state?.preloadAvatarData(api, IsFeatureFlag.useNetworkCache())
                                    _dailyDropState.value = singleCollectionsFlow
                                } ?: run {
                                    // When the state is not a SingleCreatorDailyDropsVM, the flow
                                    // is published without any preloading.
                                    _dailyDropState.value = singleCollectionsFlow
                                }
                            }
                        } catch (e: Exception) {
                            Timber.d("parseNotificationData error: ${e.message}")
                            _dailyDropState.value = singleCreatorDailyDropsFlow
                        }

                    }

                    if (legacyProfile != null) {
                        singleCreatorDailyDropsFlow?.let {
                            // The carousel view model is created only when the flow already
                            // exposes a non-null profile value.
                            if (it.profile?.value != null) {
                                dailyDropsCarouselVM = DailyDropsCarouselVM(
                                    api,
                                    imageSize,
                                    48.dp,
                                    listOf(legacyProfile),
                                    allCreatorsDailyDropsVM,
                                    LazyListState(),
                                    false,
                                    { id ->
                                        try {
                                            // The lambda ignores the id it receives and passes the
                                            // daily-drop flow captured from the enclosing let.
                                            notificationItem.avatarClick(it, allCreatorsDailyDropsVM, owner, context)
                                        } catch (e: Exception) {
                                            Timber.d(e.message)
                                        }
                                    }
                                )
                            }
                        }
                    }
                }
            }

            // Only the "display_name" key is checked here, not the other display-name keys. On a
            // successful fetch, the card is formatted only if that key holds a non-empty value.
            if (notificationItem.extras.getOrDefault("display_name", "") != "") {
                notificationItem.formatDisplayName(notificationItem.extras.getOrDefault("display_name", ""))
            }
        } catch (e: Exception) {
            // Any failure from the request, the parsing or the setup lands here. The card is then
            // formatted with whatever display name is current.
            Timber.d("exception: ${e.message}")
            Timber.d("fetchCardProfile: $fetchCardProfile Could not decode json.")
            notificationItem.formatDisplayName(_displayName.value)
        }
    }

    companion object {
        /**
         * Each key list is in priority order, and the resolvers below return the first value that
         * is not blank.
         */
        internal val DISPLAY_NAME_EXTRA_KEYS = listOf(
            "display_name",
            "creator_display_name",
            "profile_display_name"
        )

        internal val PROFILE_ID_EXTRA_KEYS = listOf(
            "profile_id",
            "creator_profile_id",
            "publisher_profile_id"
        )

        internal val AVATAR_EXTRA_KEYS = listOf(
            "profile_avatar_url",
            "creator_avatar_url",
            "avatar_url",
            "publisher_avatar_url"
        )

        /**
         * For example, {"profile_id": "", "creator_profile_id": "abc"} gives "abc", and a map with
         * none of these keys gives "".
         */
        internal fun resolveProfileId(extras: Map<String, String>): String =
            PROFILE_ID_EXTRA_KEYS.firstNotNullOfOrNull { key ->
                extras[key]?.takeIf { it.isNotBlank() }
            }.orEmpty()

        internal fun resolveDisplayName(extras: Map<String, String>): String =
            DISPLAY_NAME_EXTRA_KEYS.firstNotNullOfOrNull { key ->
                extras[key]?.takeIf { it.isNotBlank() }
            }.orEmpty()

        /**
         * "avatar_url" is tried only after "profile_avatar_url" and "creator_avatar_url" turn out
         * to be missing or blank.
         */
        internal fun resolveAvatarUrl(extras: Map<String, String>): String =
            AVATAR_EXTRA_KEYS.firstNotNullOfOrNull { key ->
                extras[key]?.takeIf { it.isNotBlank() }
            }.orEmpty()

        /**
         * Returns the URL without its query string (everything from the first `?` on).
         */
        internal fun stripQueryString(url: String): String = url.substringBefore("?")
    }
}
