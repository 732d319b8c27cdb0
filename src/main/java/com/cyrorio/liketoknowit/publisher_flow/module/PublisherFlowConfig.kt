/*
 * Persists publisher-flow settings in an injected SharedPreferences: the current profile's id,
 * name, avatar, background image and about text, plus folder sort order per presentation mode,
 * retailer filters, video file paths for each LTK id, web-posting switches and creator login
 * state. Each setter writes through edit(commit = true), so the write is committed synchronously
 * before the call returns. Getters read straight from preferences with a null or false default,
 * and nothing is cached in the object itself. setProfileInfo is the one method that does more than
 * storage: after saving the fields it launches a background fetch of the viewer profile.
 */
package com.cyrorio.liketoknowit.publisher_flow.module

import android.content.SharedPreferences

import androidx.core.content.edit

import com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist.AddProductsFoldersFragment
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.CreatorWebUrls

import common.CoroutineScope

import com.cyrorio.liketoknowit.featureflag.IsFeatureFlag

import memorycache.MemoryCacheType

import models.Profile

import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * There is one instance per process. KoinComponent lets it resolve preferences from Koin through
 * inject(), so Koin must be started before any member here is first used.
 */
object PublisherFlowConfig : KoinComponent {

    /**
     * These are the keys for the current-profile fields; removeCurrentProfile clears all five of
     * them in one edit.
     */
    private const val CURRENT_PROFILE_ID_KEY = "CURRENT_PROFILE_ID"
    private const val CURRENT_PROFILE_DISPLAY_NAME_KEY = "CURRENT_PROFILE_DISPLAY_NAME"
    private const val CURRENT_PROFILE_AVATAR_URL_KEY = "CURRENT_PROFILE_AVATAR_URL"
    private const val CURRENT_PROFILE_BG_IMAGE_URL_KEY = "CURRENT_PROFILE_BG_IMAGE_URL"
    private const val CURRENT_PROFILE_ABOUT_YOU = "CURRENT_PROFILE_ABOUT_YOU"

    private const val FOLDERS_SORT_BY_POSTING_LTK_KEY = "FOLDERS_SORT_BY_POSTING_LTK"
    private const val FOLDERS_SORT_BY_EDIT_FOLDERS_KEY = "FOLDERS_SORT_BY_EDIT_FOLDERS"

    private const val RETAILER_FILTERS_KEY = "RETAILER_FILTERS"
    private const val TEMP_RETAILER_FILTERS_KEY = "TEMP_RETAILER_FILTERS"

    private const val LINK_NINJA_RECENT_SEARCH_RETAILER_KEY = "LINK_NINJA_RECENT_SEARCH_RETAILER_KEY"

    private const val FEATURE_FLAG_PUBLISHER_FLOW_KEY = "FEATURE_FLAG_PUBLISHER_FLOW"

    private const val WEB_POSTING_ENV = "WEB_POSTING_ENV"
    private const val WEB_POSTING_SHOW_MEDIA_BUTTON = "WEB_POSTING_SHOW_MEDIA_BUTTON"
    private const val WEB_POSTING_SHOW_PUBLISH_INEFINITE_SNACKBAR = "WEB_POSTING_SHOW_PUBLISH_INEFINITE_SNACKBAR"

    /**
     * Each prefix is joined directly to an LTK id with no separator, so ltkId "42" gives the key
     * "TRIMMED_VIDEO_PREFIX42" and each id gets its own entries.
     */
    private const val UNTRIMMED_VIDEO_PREFIX_KEY = "UNTRIMMED_VIDEO_PREFIX"
    private const val TRIMMED_VIDEO_PREFIX_KEY = "TRIMMED_VIDEO_PREFIX"
    private const val VIDEO_THUMBNAIL_PREFIX_KEY = "VIDEO_THUMBNAIL_PREFIX_KEY"

    private const val HAS_LOGGED_IN_AS_CREATOR = "HAS_LOGGED_IN_AS_CREATOR"
    private const val LAST_CREATOR_EMAIL = "LAST_CREATOR_EMAIL"
    private const val HAS_BEEN_ASKED_THIS_SESSION_TO_LOG_IN_AS_CREATOR = "HAS_BEEN_ASKED_THIS_SESSION_TO_LOG_IN_AS_CREATOR"
    private const val HAS_HAD_PROFILES = "HAS_HAD_PROFILES"

    /**
     * Resolved lazily by Koin on first access, not when the object is initialised.
     */
    private val preferences: SharedPreferences by inject()

    /**
     * Removes all five profile keys in a single commit, so a reader never sees a partly cleared
     * profile. The sort, filter, video and login keys are left as they are.
     */
    fun removeCurrentProfile() {
        preferences.edit(commit = true) {
            remove(CURRENT_PROFILE_ID_KEY)
            remove(CURRENT_PROFILE_DISPLAY_NAME_KEY)
            remove(CURRENT_PROFILE_AVATAR_URL_KEY)
            remove(CURRENT_PROFILE_BG_IMAGE_URL_KEY)
            remove(CURRENT_PROFILE_ABOUT_YOU)
        }
    }

    var currentProfileId: String?
        get() = preferences.getString(CURRENT_PROFILE_ID_KEY, null)
        set(currentProfileId) {
            // Passing null to putString removes the key, so clearing the id makes the getter read
            // null again.
            preferences.edit(commit = true) { putString(CURRENT_PROFILE_ID_KEY, currentProfileId) }
        }

    var currentProfileDisplayName: String?
        get() = preferences.getString(CURRENT_PROFILE_DISPLAY_NAME_KEY, null)
        set(displayName) {
            preferences.edit(commit = true) { putString(CURRENT_PROFILE_DISPLAY_NAME_KEY, displayName) }
        }

    fun setProfileInfo(rsAccountId: Int?,
                       profileId: String?,
                       profileDisplayName: String?,
                       profileAvatarUrl: String?
    ) {
        // Reads the stored background image and about text first and passes them back in, so those
        // two fields keep their current values while the other three are replaced.
        setProfileInfo(rsAccountId, profileId, profileDisplayName, profileAvatarUrl, getCurrentProfileBgImageUrl(), getCurrentProfileAboutYou())
    }

    fun setProfileInfo(rsAccountId: Int?,
                       profileId: String?,
                       profileDisplayName: String?,
                       profileAvatarUrl: String?,
                       profileBgImageUrl: String?,
                       profileAboutYouText: String?
    ) {
        // Each assignment is its own synchronous commit, so the five fields are written in five
        // separate commits rather than in one atomic edit.
        currentProfileId = profileId
        currentProfileDisplayName = profileDisplayName
        currentProfileAvatarUrl = profileAvatarUrl
        setCurrentProfileBgImageUrl(profileBgImageUrl)
        setCurrentProfileAboutYou(profileAboutYouText)
        // Refresh the viewer profile in the background
        CoroutineScope.ioScope.launch {
            val profile = Profile()
            // The fetch starts only after the stored fields are written. Nothing waits for it and
            // its result is not returned here, so callers see the new stored values at once.
            profile.fetchProfile(
                rsAccountId.toString(), profileId.toString(), MemoryCacheType.VIEWER, true, true, useCacheFeatureFlag = IsFeatureFlag.useNetworkCache()
            )
        }
    }

    var currentProfileAvatarUrl: String?
        get() = preferences.getString(CURRENT_PROFILE_AVATAR_URL_KEY, null)
        set(currentProfileAvatarUrl) {
            preferences.edit(commit = true) { putString(CURRENT_PROFILE_AVATAR_URL_KEY, currentProfileAvatarUrl) }
        }

    fun getCurrentProfileBgImageUrl() = preferences.getString(CURRENT_PROFILE_BG_IMAGE_URL_KEY, null)

    fun setCurrentProfileBgImageUrl(currentProfileBgImageUrl: String?) {
        preferences.edit(commit = true) { putString(CURRENT_PROFILE_BG_IMAGE_URL_KEY, currentProfileBgImageUrl) }
    }

    fun getCurrentProfileAboutYou() = preferences.getString(CURRENT_PROFILE_ABOUT_YOU, null)

    fun setCurrentProfileAboutYou(currentProfileAboutYou: String?) {
        preferences.edit(commit = true) { putString(CURRENT_PROFILE_ABOUT_YOU, currentProfileAboutYou) }
    }

    /**
     * Returns null until a sort order has been saved for the key that this mode maps to.
     */
    fun getFoldersSortBy(presentationMode: AddProductsFoldersFragment.PresentationMode
    ) = preferences.getString(getSortByKey(presentationMode), null)

    fun setFoldersSortBy(sortBy: String?, presentationMode: AddProductsFoldersFragment.PresentationMode) {
        preferences.edit(commit = true) { putString(getSortByKey(presentationMode), sortBy) }
    }

    /**
     * POSTING_LTK gets its own key, and every other presentation mode shares the edit-folders key.
     * A sort order chosen while posting therefore never changes the one used elsewhere.
     */
    private fun getSortByKey(presentationMode: AddProductsFoldersFragment.PresentationMode): String {
        return if (presentationMode == AddProductsFoldersFragment.PresentationMode.POSTING_LTK) FOLDERS_SORT_BY_POSTING_LTK_KEY else FOLDERS_SORT_BY_EDIT_FOLDERS_KEY
    }

    var retailerFilters: Set<String>?
        get() {
            return preferences.getStringSet(RETAILER_FILTERS_KEY, null)
        }
        set(retailers) {
            // A null set removes the key, so retailerFilters then reads null.
            preferences.edit(commit = true) { putStringSet(RETAILER_FILTERS_KEY, retailers) }
        }

    /**
     * Keeps a second filter set under its own key, so reading or writing it never touches
     * retailerFilters.
     */
    fun getTempRetailerFilters() : Set<String>? {
        return preferences.getStringSet(TEMP_RETAILER_FILTERS_KEY, null)
    }

    fun setTempRetailerFilters(retailers: Set<String>?) {
        preferences.edit(commit = true) { putStringSet(TEMP_RETAILER_FILTERS_KEY, retailers) }
    }

    /**
     * Stored as a single string under its own key; it reads null when never set or after it is set
     * to null.
     */
    var searchRetailers: String?
        get() {
            return preferences.getString(LINK_NINJA_RECENT_SEARCH_RETAILER_KEY, null)
        }
        set(retailers) {
            preferences.edit(commit = true) { putString(LINK_NINJA_RECENT_SEARCH_RETAILER_KEY, retailers) }
        }

    /**
     * Reads false until the flag has been written.
     */
    fun getFeatureFlagPublisherFlow(): Boolean {
        return preferences.getBoolean(FEATURE_FLAG_PUBLISHER_FLOW_KEY, false)
    }

    fun setFeatureFlagPublisherFlow(newValue: Boolean) {
        preferences.edit(commit = true) { putBoolean(FEATURE_FLAG_PUBLISHER_FLOW_KEY, newValue) }
    }

    /**
     * Returns null when no untrimmed path was saved for this ltkId. The trimmed and thumbnail
     * paths are separate keys for the same id.
     */
    fun getUntrimmedVideoPath(ltkId: String): String? {
        return preferences.getString("${UNTRIMMED_VIDEO_PREFIX_KEY}${ltkId}", null)
    }

    fun setUntrimmedVideoPath(ltkId: String, path: String) {
        preferences.edit(commit = true) { putString("${UNTRIMMED_VIDEO_PREFIX_KEY}${ltkId}", path) }
    }

    fun getTrimmedVideoPath(ltkId: String): String? {
        return preferences.getString("${TRIMMED_VIDEO_PREFIX_KEY}${ltkId}", null)
    }

    fun setTrimmedVideoPath(ltkId: String, path: String) {
        preferences.edit(commit = true) { putString("${TRIMMED_VIDEO_PREFIX_KEY}${ltkId}", path) }
    }

    fun getVideoThumbnailPath(ltkId: String): String? {
        return preferences.getString("${VIDEO_THUMBNAIL_PREFIX_KEY}${ltkId}", null)
    }

    fun setVideoThumbnailPath(ltkId: String, path: String) {
        preferences.edit(commit = true) { putString("${VIDEO_THUMBNAIL_PREFIX_KEY}${ltkId}", path) }
    }

    fun getForcedWebPostingEnv(): String? {
        return preferences.getString(WEB_POSTING_ENV, null)
    }

    /**
     * Stores only the environment's envName, so getForcedWebPostingEnv returns that raw string,
     * and returns null after clearForcedWebPostingEnv.
     */
    fun setForcedWebPostingEnv(env: CreatorWebUrls.CreatorWebUrlEnvironment) {
        preferences.edit(commit = true) { putString(WEB_POSTING_ENV, env.envName) }
    }

    fun clearForcedWebPostingEnv() {
        preferences.edit(commit = true) { remove(WEB_POSTING_ENV) }
    }

    /**
     * Both web-posting switches default to false when they have never been set.
     */
    var showMediaButton: Boolean
        get() {
            return preferences.getBoolean(WEB_POSTING_SHOW_MEDIA_BUTTON, false)
        }
        set(newValue) {
            preferences.edit(commit = true) { putBoolean(WEB_POSTING_SHOW_MEDIA_BUTTON, newValue) }
        }

    var publishIndefiniteSnackbar: Boolean
        get() {
            return preferences.getBoolean(WEB_POSTING_SHOW_PUBLISH_INEFINITE_SNACKBAR, false)
        }
        set(newValue) {
            preferences.edit(commit = true) { putBoolean(WEB_POSTING_SHOW_PUBLISH_INEFINITE_SNACKBAR, newValue) }
        }

    /**
     * Stays false until some caller sets it, and stays true until it is set back to false.
     */
    var hasLoggedInAsCreator: Boolean
        get() {
            return preferences.getBoolean(HAS_LOGGED_IN_AS_CREATOR, false)
        }
        set(newValue) {
            preferences.edit(commit = true) { putBoolean(HAS_LOGGED_IN_AS_CREATOR, newValue) }
        }

    var lastCreatorEmail: String?
        get() {
            return preferences.getString(LAST_CREATOR_EMAIL, null)
        }
        set(email) {
            preferences.edit(commit = true) {
                // A null email removes the key instead of storing a value, so the getter then
                // reads null.
                if (email != null) {
                    putString(LAST_CREATOR_EMAIL, email)
                } else {
                    remove(LAST_CREATOR_EMAIL)
                }
            }
        }

    /**
     * The flag is kept in preferences, so it survives an app restart and resets only when it is
     * set to false.
     */
    fun hasBeenAskedThisSessionToLogInAsCreator(): Boolean {
        return preferences.getBoolean(HAS_BEEN_ASKED_THIS_SESSION_TO_LOG_IN_AS_CREATOR, false)
    }

    fun setHasBeenAskedThisSessionToLogInAsCreator(newValue: Boolean) {
        preferences.edit(commit = true) { putBoolean(HAS_BEEN_ASKED_THIS_SESSION_TO_LOG_IN_AS_CREATOR, newValue) }
    }

    /**
     * Reads false until it is first set.
     */
    var hasHadProfiles: Boolean
        get() {
            return preferences.getBoolean(HAS_HAD_PROFILES, false)
        }
        set(newValue) {
            preferences.edit(commit = true) { putBoolean(HAS_HAD_PROFILES, newValue) }
        }

}
