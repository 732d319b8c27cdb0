/*
 * Keeps the app's persisted flags, counters and timestamps in an injected SharedPreferences,
 * behind one Koin-aware singleton with a getter and setter function per key. Almost every write
 * goes through the KTX edit block with commit = true, so the value is on disk when the setter
 * returns; setLastAgeSignalsStatus is the one write that uses the asynchronous default. Some keys
 * are built per item by appending an id, so there is one counter or flag for each ad, promotion,
 * sale, profile or login. Reads fall back to defaults that mean "not yet done", and several checks
 * compare stored epoch-millisecond times with the current clock. Property forms wrap the
 * functions, renamed on the JVM so their accessors don't collide with those functions.
 */
package com.cyrorio.liketoknowit.app

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import applicationstorage.ApplicationStorage
import com.cyrorio.liketoknowit.agesignals.LtkAgeSignalsStatus
import kotlin.time.Clock
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * preferences and applicationStorage are resolved lazily by Koin's inject, so the first call to
 * any member that needs them must come after Koin has started with both bound.
 */
object AppConfig : KoinComponent {

    private const val SHOW_GIFT_GUIDES_NEW_IDENTIFIER = "SHOW_GIFT_GUIDES_NEW_IDENTIFIER"

    private val preferences: SharedPreferences by inject()
    private val applicationStorage: ApplicationStorage by inject()

    /**
     * Defaults to true, so the marker shows until setGiftGuidesNewIdentifierShown stores false.
     */
    fun shouldShowGiftGuidesNewIdentifier(): Boolean =
        preferences.getBoolean(SHOW_GIFT_GUIDES_NEW_IDENTIFIER, true)

    fun setGiftGuidesNewIdentifierShown() {
        preferences.edit(commit = true) {
            putBoolean(SHOW_GIFT_GUIDES_NEW_IDENTIFIER, false)
        }
    }

    private const val CAMPAIGN_PARTNER = "AMPLITUDE_CAMPAIGN_PARTNER"

    /**
     * Returns a fixed literal; isUpdatedApp and updateCurrentVersionCode use their own integer
     * literal rather than parsing this string.
     */
    fun getApplicationVersion(): String = "6.14.0.16452"

    fun setPartnerAttributionInfo(partner: String) {
        preferences.edit(commit = true) {
            putString(CAMPAIGN_PARTNER, partner)
        }
    }

    fun getPartnerAttributionInfo(): String {
        // An unset key yields an empty string, and the elvis also turns a null from the platform
        // into an empty string, so callers never see null.
        return preferences.getString(CAMPAIGN_PARTNER, "") ?: ""
    }

    private const val SHOULD_SHOW_SEARCH_TUTORIAL = "SHOULD_SHOW_SEARCH_TUTORIAL"

    fun setSearchTutorialWasShown() {
        preferences.edit(commit = true) {
            putBoolean(SHOULD_SHOW_SEARCH_TUTORIAL, false)
        }
    }

    private const val SHOULD_SHOW_PUBLISH_POST_TUTORIAL = "SHOULD_SHOW_PUBLISH_POST_TUTORIAL"

    fun setPublishPostTutorialWasShown() {
        preferences.edit(commit = true) {
            putBoolean(SHOULD_SHOW_PUBLISH_POST_TUTORIAL, false)
        }
    }

    fun shouldShowPublishPostTutorial(): Boolean =
        preferences.getBoolean(SHOULD_SHOW_PUBLISH_POST_TUTORIAL, true)

    private const val SHOULD_SHOW_WISHLIST_TUTORIAL = "SHOULD_SHOW_WISHLIST_TUTORIAL"

    fun setWishCollectionTutorialWasShown() {
        preferences.edit(commit = true) {
            putBoolean(SHOULD_SHOW_WISHLIST_TUTORIAL, false)
        }
    }

    private const val IS_INSTAGRAM_CONNECT_SKIPPED = "IS_INSTAGRAM_CONNECT_SKIPPED"

    /**
     * Stores the flag exactly as given, so true and false are both written, despite the verb in
     * the name.
     */
    fun shouldSkipInstagramConnect(isInstagramConnectSkipped: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(IS_INSTAGRAM_CONNECT_SKIPPED, isInstagramConnectSkipped)
        }
    }

    private const val NUMBER_OF_SESSIONS = "NUMBER_OF_SESSIONS"
    /**
     * Reads, increments and writes back: an absent count reads as 0, so the first call stores and
     * returns 1, the second 2, and so on.
     */
    fun addToNumberOfSessions(): Long {
        val next = preferences.getLong(NUMBER_OF_SESSIONS, 0L) + 1L
        preferences.edit(commit = true) {
            putLong(NUMBER_OF_SESSIONS, next)
        }
        return next
    }

    fun getNumberOfSessions(): Long {
        return preferences.getLong(NUMBER_OF_SESSIONS, 0L)
    }

    //----------------------------------------------------------------------------------------------
    // Hashtag Ad Tracking

    private const val DISMISS_AD_COUNT = "DISMISS_AD_COUNT"
    private const val DISMISS_AD_LAST_SEEN = "DISMISS_AD_LAST_SEEN"

    /**
     * Joins with an underscore, e.g. DISMISS_AD_COUNT and "abc" give "DISMISS_AD_COUNT_abc", so
     * each uuid gets its own count and timestamp keys.
     */
    private fun getKey(firstPart: String, secondPart: String) = firstPart + "_" + secondPart

    /**
     * Increments the per-uuid dismissal count and stamps the current time in one commit, so both
     * keys change together; returns the new count, 1 on the first dismissal.
     */
    fun addToTimesAdDismissed(uuid: String): Long {
        val key = getKey(DISMISS_AD_COUNT, uuid)
        val next = preferences.getLong(key, 0L) + 1L
        preferences.edit(commit = true) {
            putLong(key, next)
            putLong(
                getKey(DISMISS_AD_LAST_SEEN, uuid),
                System.currentTimeMillis()
            )
        }
        return next
    }

    fun getNumberOfTimesAdDismissed(uuid: String): Long {
        return preferences.getLong(getKey(DISMISS_AD_COUNT, uuid), 0L)
    }

    /**
     * Returns 0 when this uuid was never dismissed, which is earlier than any real timestamp a
     * caller might compare it with.
     */
    fun getLastTimeDismissedAdWasSeen(uuid: String): Long {
        return preferences.getLong(getKey(DISMISS_AD_LAST_SEEN, uuid), 0L)
    }

    private const val IMPRESSION_COUNT = "IMPRESSION_COUNT"
    private const val IMPRESSION_LAST_SET = "IMPRESSION_LAST_SET"

    /**
     * Counts at most one impression per local calendar day for each uuid. The stored last-set
     * millis become a Joda date in the default time zone and are compared with today's date; only
     * an earlier day advances the count and timestamp together. A missing timestamp reads as 0,
     * the epoch start, which is always before today, so the first call always counts. Example:
     * count 3 last set yesterday returns 4; another call later today returns 4 again without
     * writing.
     */
    fun addToAdImpressionCountIfOk(uuid: String): Long {
        val key = getKey(IMPRESSION_COUNT, uuid)
        val vCurrent = preferences.getLong(key, 0L)

        val keyLastSet = getKey(IMPRESSION_LAST_SET, uuid)
        val timeLastSet = preferences.getLong(keyLastSet, 0L)
        val dateNow = DateTime().toLocalDate()

        val lastSet = DateTime(timeLastSet)

        // isBefore on local dates ignores the time of day, so a call just after midnight counts
        // even if the previous one was a few minutes earlier.
        return if (lastSet.toLocalDate().isBefore(dateNow)) {
            val next = vCurrent + 1L
            preferences.edit(commit = true) {
                putLong(key, next)
                putLong(keyLastSet, System.currentTimeMillis())
            }
            next
        } else {
            vCurrent
        }
    }

    fun getNumberOfAdImpressions(uuid: String): Long {
        return preferences.getLong(getKey(IMPRESSION_COUNT, uuid), 0L)
    }

    //----------------------------------------------------------------------------------------------
    // Hashtags

    private const val HASHTAGS_LAST_UPDATED = "HASHTAGS_LAST_UPDATED"

    /**
     * Writing 0 instead of removing the key still forces a refresh, since now minus 0 is always
     * beyond UPDATE_INTERVAL_MS.
     */
    fun setHashtagsNeedUpdate() {
        preferences.edit(commit = true) {
            putLong(HASHTAGS_LAST_UPDATED, 0L)
        }
    }

    /** True when the hashtags were never stored, were marked for update, or are older than a day. */
    fun needToUpdateHashtags(): Boolean =
        System.currentTimeMillis() - preferences.getLong(HASHTAGS_LAST_UPDATED, 0L) > UPDATE_INTERVAL_MS

    /**
     * Stamp this only after a refresh has finished; needToUpdateHashtags then stays false for the
     * next UPDATE_INTERVAL_MS.
     */
    fun hashtagsHasBeenUpdated() {
        preferences.edit(commit = true) {
            putLong(HASHTAGS_LAST_UPDATED, System.currentTimeMillis())
        }
    }

    /**
     * 86,400,000 ms, shared by the hashtag, manifest and static-info checks. The comparison is
     * strict: stamped at time T, a check at T + 86,400,000 is false and at T + 86,400,001 true.
     */
    private const val UPDATE_INTERVAL_MS = 24L * 60L * 60L * 1000L

    //----------------------------------------------------------------------------------------------
    // Manifest and static info (patcher)

    private const val MANIFEST_LAST_UPDATED = "MANIFEST_LAST_UPDATED"
    private const val STATIC_INFO_LAST_UPDATED = "STATIC_INFO_LAST_UPDATED"

    /**
     * Same rule as the hashtag check: true when the key was never written (read as 0) or the last
     * stamp is more than one interval old.
     */
    fun needToUpdateManifest(): Boolean =
        System.currentTimeMillis() - preferences.getLong(MANIFEST_LAST_UPDATED, 0L) > UPDATE_INTERVAL_MS

    fun manifestHasBeenUpdated() {
        preferences.edit(commit = true) {
            putLong(MANIFEST_LAST_UPDATED, System.currentTimeMillis())
        }
    }

    fun needToUpdateStaticInfo(): Boolean =
        System.currentTimeMillis() - preferences.getLong(STATIC_INFO_LAST_UPDATED, 0L) > UPDATE_INTERVAL_MS

    fun staticInfoHasBeenUpdated() {
        preferences.edit(commit = true) {
            putLong(STATIC_INFO_LAST_UPDATED, System.currentTimeMillis())
        }
    }

    //----------------------------------------------------------------------------------------------
    // Promotions

    private const val SHOULD_SHOW_PROMOTION_MODAL = "SHOULD_SHOW_PROMOTION_MODAL_"

    /** Each promotion's modal shows once; the debug override shows it again. */
    fun shouldShowPromotionModal(uuid: String?): Boolean =
        preferences.getBoolean(SHOULD_SHOW_PROMOTION_MODAL + uuid, true) ||
                applicationStorage.getDebugConfig().overrideModal

    /**
     * With the debug override on, nothing is written, so the flag stays true and the modal can
     * show again; otherwise the key SHOULD_SHOW_PROMOTION_MODAL_ plus uuid is set false. A null
     * uuid is concatenated as the text null, so every null id shares one flag.
     */
    fun setPromotionModalWasShown(uuid: String?) {
        if (applicationStorage.getDebugConfig().overrideModal.not()) {
            preferences.edit(commit = true) {
                putBoolean(SHOULD_SHOW_PROMOTION_MODAL + uuid, false)
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    private const val SHOULD_SHOW_SALE_MODAL = "SHOULD_SHOW_SALE_MODAL_"

    /**
     * Keyed by the sale's name the same way; the debug override makes this return true even after
     * the flag was cleared.
     */
    fun shouldShowSaleModal(saleName: String): Boolean =
        preferences.getBoolean(SHOULD_SHOW_SALE_MODAL + saleName, true) ||
                applicationStorage.getDebugConfig().overrideModal

    fun setSaleModalWasShown(saleName: String) {
        if (applicationStorage.getDebugConfig().overrideModal.not()) {
            preferences.edit(commit = true) {
                putBoolean(SHOULD_SHOW_SALE_MODAL + saleName, false)
            }

        }
    }

    private const val SHOULD_SHOW_PERMISSIONS_REQUESTS = "SHOULD_SHOW_PERMISSIONS_REQUESTS"

    /**
     * isUTesting returns false at once without reading preferences; otherwise this stays true
     * until setPermissionsRequestsWereShown stores false.
     */
    fun shouldShowPermissionsRequestDialogs(isUTesting: Boolean): Boolean = when {
        isUTesting -> false
        else -> preferences.getBoolean(SHOULD_SHOW_PERMISSIONS_REQUESTS, true)
    }

    fun setPermissionsRequestsWereShown() {
        preferences.edit(commit = true) {
            putBoolean(SHOULD_SHOW_PERMISSIONS_REQUESTS, false)
        }
    }

    private const val APP_VERSION = "APP_VERSION"

    /**
     * A fresh install reads the default 0 and so counts as updated; after updateCurrentVersionCode
     * stores the same literal, this returns false.
     */
    fun isUpdatedApp(): Boolean {
        val version = preferences.getInt(APP_VERSION, 0)
        return version != 16452
    }

    fun updateCurrentVersionCode() {
        preferences.edit(commit = true) {
            putInt(APP_VERSION, 16452)
        }
    }

    /** Property form of [isUpdatedApp]. */
    val isUpdatedApp: Boolean
        /**
         * The JvmName is needed because a property named isUpdatedApp would otherwise compile its
         * getter to isUpdatedApp(), the JVM name the function above already has.
         */
        @JvmName("isUpdatedAppValue") get() = isUpdatedApp()

    private const val ONBOARDING_AGE = "ONBOARDING_AGE"
    private const val ONBOARDING_CATEGORIES = "ONBOARDING_CATEGORIES"
    private const val ONBOARDING_GENDER = "ONBOARDING_GENDER"

    private const val PREV_ONBOARDING_AGE = "PREV_ONBOARDING_AGE"
    private const val PREV_ONBOARDING_CATEGORIES = "PREV_ONBOARDING_CATEGORIES"
    private const val PREV_ONBOARDING_GENDER = "PREV_ONBOARDING_GENDER"

    /**
     * Reads the stored values before opening the editor, so the old ones can be copied to the
     * PREV_ keys in the same commit. -1 marks no stored age, null no categories or gender.
     * Categories are always replaced; age and gender keep their stored value when null is passed.
     * Example: stored age 25, called with age null and gender "x": age stays 25, gender becomes x,
     * and PREV_ONBOARDING_AGE becomes 25.
     */
    fun saveOnboardingProfileInfo(age: Int?, categories: Array<String>, gender: String?) {
        val prevAge = preferences.getInt(ONBOARDING_AGE, -1)
        val prevCategoriesSet = preferences.getStringSet(ONBOARDING_CATEGORIES, null)
        val prevGender = preferences.getString(ONBOARDING_GENDER, null)

        // Copied to a list only for the log line; the original set is what gets backed up below.
        val prevCat = prevCategoriesSet?.let { ArrayList(it) }
        Timber.d("onboard: prevAge=%d, prevCat=%s, prevGender=%s", prevAge, prevCat, prevGender)


        preferences.edit(commit = true) {
            if (age != null) {
                putInt(ONBOARDING_AGE, age)
                Timber.d("onboard: stored age=%d", age)
            }
            // toMutableSet gives the editor a fresh set built from the array, so duplicate
            // categories collapse to one entry.
            putStringSet(ONBOARDING_CATEGORIES, categories.toMutableSet())
            Timber.d("onboard: stored cat=%s", categories.toList())
            if (gender != null) {
                putString(ONBOARDING_GENDER, gender)
                Timber.d("onboard: stored gender=%s", gender)
            }

            // back up the previous values as well
            if (prevAge != -1) {
                // prevAge was read before this edit, so replacing 25 with 30 backs up 25, not the
                // new 30.
                putInt(PREV_ONBOARDING_AGE, prevAge)
                Timber.d("onboard: stored prevAge=%d", prevAge)
            }
            prevCategoriesSet?.let {
                putStringSet(PREV_ONBOARDING_CATEGORIES, it)
                Timber.d("onboard: stored prevCat=%s", ArrayList(it))
            }
            if (prevGender != null) {
                putString(PREV_ONBOARDING_GENDER, prevGender)
                Timber.d("onboard: stored prevGender=%s", prevGender)
            }
        }
    }

    private const val RECOMMENDATION_PROFILE_LOGGED = "RECOMMENDATION_PROFILE_LOGGED"

    /**
     * Each profile id has its own key, RECOMMENDATION_PROFILE_LOGGED-<id>, which defaults to
     * false, so ids never saved read as not logged.
     */
    fun hasProfileIdBeenLogged(id: String): Boolean {
        val profileKey = getRecommendedProfileLoggedKey(id)
        return preferences.getBoolean(profileKey, false)
    }

    fun hasProfileIdNotBeenLogged(profileId: String) = !hasProfileIdBeenLogged(profileId)

    private fun getRecommendedProfileLoggedKey(id: String) =
        "$RECOMMENDATION_PROFILE_LOGGED-$id"

    /**
     * Writes true under the same per-id key, after which hasProfileIdNotBeenLogged returns false
     * for that id.
     */
    fun saveProfileAsLogged(id: String) {
        val profileKey = getRecommendedProfileLoggedKey(id)
        preferences.edit(commit = true) {
            putBoolean(profileKey, true)
        }
    }

    //----------------------------------------------------------------------------------------------
    // Home Feed

    private const val SHOW_SUGGESTED_INSTEAD_OF_FEED = "SHOW_SUGGESTED_INSTEAD_OF_FEED"

    fun setShowForYouInsteadOfFollowing(value: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(SHOW_SUGGESTED_INSTEAD_OF_FEED, value)
        }
    }

    /**
     * Defaults to false, so the Following feed is chosen until true is stored.
     */
    fun getShowForYouInsteadOfFollowing(): Boolean =
        preferences.getBoolean(SHOW_SUGGESTED_INSTEAD_OF_FEED, false)

    fun resetShowForYouInsteadOfFollowing() {
        setShowForYouInsteadOfFollowing(false)
    }

    /** Property form of [getShowForYouInsteadOfFollowing] / [setShowForYouInsteadOfFollowing]. */
    var showForYouInsteadOfFollowing: Boolean
        /**
         * The JvmName keeps the accessors from compiling to getShowForYouInsteadOfFollowing and
         * setShowForYouInsteadOfFollowing, which the functions already use.
         */
        @JvmName("showForYouInsteadOfFollowingValue") get() = getShowForYouInsteadOfFollowing()
        @JvmName("showForYouInsteadOfFollowingValue") set(value) = setShowForYouInsteadOfFollowing(value)

    /** The same flag under the feed container's name (For You was called Suggested). */
    fun showSuggestedInsteadOfFollowing(): Boolean = getShowForYouInsteadOfFollowing()

    /**
     * Every Suggested-named member reads and writes the same SHOW_SUGGESTED_INSTEAD_OF_FEED key as
     * the For You ones.
     */
    fun setShowSuggestedInsteadOfFollowing(value: Boolean) = setShowForYouInsteadOfFollowing(value)

    var showSuggestedInsteadOfFollowing: Boolean
        /**
         * The setter's default JVM name would be setShowSuggestedInsteadOfFollowing, already taken
         * by the function above, hence the JvmName.
         */
        @JvmName("showSuggestedInsteadOfFollowingValue") get() = getShowForYouInsteadOfFollowing()
        @JvmName("showSuggestedInsteadOfFollowingValue") set(value) = setShowForYouInsteadOfFollowing(value)

    //----------------------------------------------------------------------------------------------
    // Favorites List Page: My Favorite Look

    private const val FAVORITE_PRODUCTS_SORT_BY_KEY = "FAVORITE_PRODUCTS_SORT_BY_KEY"

    fun getFavoriteProductsSortBy(): String? {
        return preferences.getString(FAVORITE_PRODUCTS_SORT_BY_KEY, null)
    }

    /**
     * null is accepted; on Android putString with null removes the key, so the getter returns null
     * again.
     */
    fun setFavoriteProductsSortBy(sort: String?) {
        preferences.edit(commit = true) {
            putString(FAVORITE_PRODUCTS_SORT_BY_KEY, sort)
        }
    }

    /** Property form of [getFavoriteProductsSortBy] / [setFavoriteProductsSortBy]. */
    var favoriteProductsSortBy: String?
        @JvmName("favoriteProductsSortByValue") get() = getFavoriteProductsSortBy()
        @JvmName("favoriteProductsSortByValue") set(value) = setFavoriteProductsSortBy(value)

    //----------------------------------------------------------------------------------------------
    // Gift Guides

    private const val FILTER_HASHTAGS_BY_FOLLOW = "FILTER_GIFT_GUIDES_BY_CREATORS_I_FOLLOW"

    /**
     * A missing key gives an empty set rather than null.
     */
    fun getFilteredHashtagsByFollow(): Set<String> {
        return preferences.getStringSet(FILTER_HASHTAGS_BY_FOLLOW, null) ?: setOf()
    }

    fun setFilteredHashtagsByFollow(set: Set<String>) {
        preferences.edit(commit = true) {
            putStringSet(FILTER_HASHTAGS_BY_FOLLOW, set)
        }
    }

    /**
     * Only the query is lowercased, so matches need lowercase entries in the stored set: with
     * {"#sale"} stored, both "#Sale" and "#sale" match, but a stored "#Sale" matches neither.
     */
    fun isFilteringHashtagsByFollow(hashtag: String): Boolean {
        return getFilteredHashtagsByFollow().contains(hashtag.lowercase())
    }

    /**
     * Stores an empty set rather than removing the key; the getter returns an empty set either
     * way.
     */
    fun resetFilteringHashtagsByFollow() {
        preferences.edit(commit = true) {
            putStringSet(FILTER_HASHTAGS_BY_FOLLOW, emptySet())
        }
    }

    //----------------------------------------------------------------------------------------------
    // Product Favorites

    private const val LAST_FAVORITED_DATE = "LAST_FAVORITED_DATE"

    fun setProductLastFavoritedDate() {
        preferences.edit(commit = true) {
            putLong(LAST_FAVORITED_DATE, System.currentTimeMillis())
        }
    }

    /**
     * A missing key returns the current time, passed as the default, without writing anything. A
     * stored 0 is replaced by now and persisted, so later calls return that fixed time.
     */
    fun getProductLastFavoritedDate(): Long {
        var last = preferences.getLong(LAST_FAVORITED_DATE, System.currentTimeMillis())
        if (last == 0L) {
            setProductLastFavoritedDate()
            last = System.currentTimeMillis()
        }
        return last
    }

    //----------------------------------------------------------------------------------------------
    // Favorites Coachmark Count

    private const val LAST_SAW_FAVORITE_COACHMARK_ON_SEESSION_NUMBER =
        "INCREMENT_SEEN_PRODUCT_CAROUSEL_FAVORITE_COACHMARK_COUNT"

    /**
     * Records the session number from the NUMBER_OF_SESSIONS counter, not a clock time, so it can
     * later be compared with getNumberOfSessions.
     */
    fun setLastSawFavoriteCoachmark() {
        val numberOfSessions = getNumberOfSessions()
        preferences.edit(commit = true) {
            putLong(LAST_SAW_FAVORITE_COACHMARK_ON_SEESSION_NUMBER, numberOfSessions)
        }
    }

    /**
     * Long.MIN_VALUE is the never-seen default and is below any session number stored by
     * setLastSawFavoriteCoachmark.
     */
    fun getLastSawFavoriteCoachmark(): Long {
        return preferences.getLong(
            LAST_SAW_FAVORITE_COACHMARK_ON_SEESSION_NUMBER,
            Long.MIN_VALUE
        )
    }

    //----------------------------------------------------------------------------------------------
    // Liked Onboarding

    private const val ONBOARDING_LIKED = "ONBOARDING_LIKED"

    fun getOnboardingLiked(): Set<String> {
        return preferences.getStringSet(ONBOARDING_LIKED, null) ?: setOf()
    }

    /**
     * On Android putStringSet with null removes the key, so the getter falls back to an empty set.
     */
    fun resetOnboardingLiked() {
        preferences.edit(commit = true) {
            putStringSet(ONBOARDING_LIKED, null)
        }
    }

    fun setOnboardingLiked(liked: Set<String>) {
        preferences.edit(commit = true) {
            putStringSet(ONBOARDING_LIKED, liked)
        }
    }

    //----------------------------------------------------------------------------------------------
    // Followed Onboarding

    private const val ONBOARDING_FOLLOWED = "ONBOARDING_FOLLOWED"

    fun getOnboardingFollowed(): Set<String> {
        return preferences.getStringSet(ONBOARDING_FOLLOWED, null) ?: setOf()
    }

    fun resetOnboardingFollowed() {
        preferences.edit(commit = true) {
            putStringSet(ONBOARDING_FOLLOWED, null)
        }
    }

    /**
     * Builds a new set with the id added rather than changing the set that getStringSet returned;
     * adding an id already present leaves the set as it was.
     */
    fun addOnboardingFollowed(followed: String) {
        val set = getOnboardingFollowed() + setOf(followed)
        preferences.edit(commit = true) {
            putStringSet(ONBOARDING_FOLLOWED, set)
        }
    }

    //----------------------------------------------------------------------------------------------
    // Add / Remove Outfit Card coachmark

    private const val PRODUCT_REVIEWS_SHOW_OVERLAY = "PRODUCT_REVIEWS_SHOW_OVERLAY"

    /**
     * Defaults to false, so the overlay shows only after setNeedToShowProductCardOverlay(true).
     */
    fun needToShowProductCardOverlay() = preferences.getBoolean(PRODUCT_REVIEWS_SHOW_OVERLAY, false)

    fun setNeedToShowProductCardOverlay(show: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(PRODUCT_REVIEWS_SHOW_OVERLAY, show)
        }
    }

    //----------------------------------------------------------------------------------------------
    // Creators using SSO popup

    private const val HAS_CREATOR_USING_SSO_SEEN_DIALOG = "HAS_CREATOR_USING_SSSO_SEEN_DIALOG"

    fun hasCreatorUsingSSOSeenDialog(userId: String?, loginType: String?, email: String?): Boolean {
        return preferences.getBoolean(
            getHasCreatorUsingSSOSeenDialogKey(
                userId,
                loginType,
                email
            ), false
        )
    }

    fun setHasCreatorUsingSSOSeenDialog(
        userId: String?,
        loginType: String?,
        email: String?,
        setTo: Boolean
    ) {
        preferences.edit(commit = true) {
            putBoolean(getHasCreatorUsingSSOSeenDialogKey(userId, loginType, email), setTo)
        }
    }

    /**
     * One key per user, login type and email, joined by | with nulls as empty strings; e.g. ("u1",
     * null, "e") gives the constant's value followed by |u1||e. A null id and an empty id
     * therefore share a key.
     */
    fun getHasCreatorUsingSSOSeenDialogKey(
        userId: String?,
        loginType: String?,
        email: String?
    ) =
        "${HAS_CREATOR_USING_SSO_SEEN_DIALOG}|${userId.orEmpty()}|" +
                "${loginType.orEmpty()}|${email.orEmpty()}"

    //----------------------------------------------------------------------------------------------
    // Play Store In App Update Info - Flexible Updates

    private const val FLEXIBLE_UPDATE_FIRST_NOTIFIED_FOR_VERSION =
        "FLEXIBLE_UPDATE_FIRST_NOTIFIED_FOR_VERSION"
    private const val FLEXIBLE_UPDATE_FIRST_NOTIFIED_ON_DATE =
        "FLEXIBLE_UPDATE_FIRST_NOTIFIED_ON_DATE"
    /**
     * The stored key text has a lowercase l; values already saved are found only under that exact
     * text.
     */
    private const val FLEXIBLE_UPDATE_LAST_NOTIFIED_ON_DATE =
        "FLEXIBLE_UPDATE_lAST_NOTIFIED_ON_DATE"

    fun getFlexibleUpdateFirstNotifiedForVersion(): String {
        return preferences.getString(FLEXIBLE_UPDATE_FIRST_NOTIFIED_FOR_VERSION, "") ?: ""
    }

    fun setFlexibleUpdateFirstNotifiedForVersion(version: String) {
        preferences.edit(commit = true) {
            putString(FLEXIBLE_UPDATE_FIRST_NOTIFIED_FOR_VERSION, version)
        }
    }

    fun getFlexibleUpdateFirstNotifiedOnDate(): Long {
        return preferences.getLong(FLEXIBLE_UPDATE_FIRST_NOTIFIED_ON_DATE, 0L)
    }

    /**
     * Writes the first and last dates together, so a new notification cycle starts with last equal
     * to first.
     */
    fun setFlexibleUpdateFirstNotifiedOnDate(date: Long) {
        preferences.edit(commit = true) {
            putLong(FLEXIBLE_UPDATE_FIRST_NOTIFIED_ON_DATE, date)
            putLong(FLEXIBLE_UPDATE_LAST_NOTIFIED_ON_DATE, date)
        }
    }

    /**
     * -1 means the last-date key was never written. Then the first date is used and, when
     * positive, copied to the last-date key so later reads find it directly. With neither set,
     * this returns 0. Example: first 5000 and no last returns 5000 and stores 5000 as last.
     */
    fun getFlexibleUpdateLastNotifiedOnDate(): Long {
        var date = preferences.getLong(FLEXIBLE_UPDATE_LAST_NOTIFIED_ON_DATE, -1L)
        if (date == -1L) {
            date = getFlexibleUpdateFirstNotifiedOnDate()
            if (date > 0) {
                setFlexibleUpdateLastNotifiedOnDate(date)
            }
        }
        return date
    }

    /**
     * Removes all three keys, after which the getters return an empty string, 0 and 0.
     */
    fun resetFlexibleInfo() {
        preferences.edit(commit = true) {
            remove(FLEXIBLE_UPDATE_FIRST_NOTIFIED_FOR_VERSION)
            remove(FLEXIBLE_UPDATE_FIRST_NOTIFIED_ON_DATE)
            remove(FLEXIBLE_UPDATE_LAST_NOTIFIED_ON_DATE)
        }
    }

    fun setFlexibleUpdateLastNotifiedOnDate(date: Long) {
        preferences.edit(commit = true) {
            putLong(FLEXIBLE_UPDATE_LAST_NOTIFIED_ON_DATE, date)
        }
    }

    /** Property forms of the flexible-update getters and setters above. */
    var flexibleUpdateFirstNotifiedForVersion: String
        @JvmName("flexibleUpdateFirstNotifiedForVersionValue") get() = getFlexibleUpdateFirstNotifiedForVersion()
        @JvmName("flexibleUpdateFirstNotifiedForVersionValue") set(value) = setFlexibleUpdateFirstNotifiedForVersion(value)

    var flexibleUpdateFirstNotifiedOnDate: Long
        @JvmName("flexibleUpdateFirstNotifiedOnDateValue") get() = getFlexibleUpdateFirstNotifiedOnDate()
        /**
         * Setting this property also overwrites the last-notified date, because it goes through
         * setFlexibleUpdateFirstNotifiedOnDate.
         */
        @JvmName("flexibleUpdateFirstNotifiedOnDateValue") set(value) = setFlexibleUpdateFirstNotifiedOnDate(value)

    var flexibleUpdateLastNotifiedOnDate: Long
        @JvmName("flexibleUpdateLastNotifiedOnDateValue") get() = getFlexibleUpdateLastNotifiedOnDate()
        @JvmName("flexibleUpdateLastNotifiedOnDateValue") set(value) = setFlexibleUpdateLastNotifiedOnDate(value)

    //----------------------------------------------------------------------------------------------
    // Settings Override Menu

    private const val IS_FORCE_AUTH0 = "IS_FORCE_AUTH0"
    fun isForceAuth0(): Boolean =
        preferences.getBoolean(IS_FORCE_AUTH0, false)

    fun setIsForceAuth0(isForceAuth0: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(IS_FORCE_AUTH0, isForceAuth0)
        }
    }

    private const val FORCE_SHOW_REORDERED_LOGIN = "SHOW_REORDERED_LOGIN_FIRST"

    fun isForceShowReorderedLogin() =
        preferences.getBoolean(FORCE_SHOW_REORDERED_LOGIN, false)

    fun setForceShowReorderedLogin(showFirst: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(FORCE_SHOW_REORDERED_LOGIN, showFirst)
        }
    }

    /** Property form of [isForceShowReorderedLogin] / [setForceShowReorderedLogin] (callers use both). */
    var isForceShowReorderedLogin: Boolean
        /**
         * Both accessors need a JvmName: they would otherwise compile to isForceShowReorderedLogin
         * and setForceShowReorderedLogin, the names of the functions above.
         */
        @JvmName("forceShowReorderedLoginValue") get() = isForceShowReorderedLogin()
        @JvmName("forceShowReorderedLoginValue") set(value) = setForceShowReorderedLogin(value)

    //----------------------------------------------------------------------------------------------
    // Post Pip Primer

    private const val PIP_DELETED = "PIP_DELETED"

    fun getPIPDeleted(): Set<String> {
        return preferences.getStringSet(PIP_DELETED, setOf()) ?: setOf()
    }

    /**
     * Merges into a mutable copy rather than the set getStringSet returned; ids already present
     * appear once.
     */
    fun addToPIPDeleted(set: Set<String>) {
        val newSet = getPIPDeleted().toMutableSet()
        newSet.addAll(set)
        preferences.edit(commit = true) {
            putStringSet(PIP_DELETED, newSet)
        }
    }

    /** Property form of [getPIPDeleted]. */
    val PIPDeleted: Set<String>
        @JvmName("pipDeletedValue") get() = getPIPDeleted()

    //----------------------------------------------------------------------------------------------
    // Feed videos

    private const val SHOW_VIDEO_SUBTITLES = "SHOW_VIDEO_SUBTITLES"

    fun showVideoSubtitles() =
        preferences.getBoolean(SHOW_VIDEO_SUBTITLES, true)

    fun setShowVideoSubtitles(show: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(SHOW_VIDEO_SUBTITLES, show)
        }
    }

    private const val SHOW_VIDEO_NAV_BAR = "SHOW_VIDEO_NAV_BAR"

    fun showVideoNavBar() =
        preferences.getBoolean(SHOW_VIDEO_NAV_BAR, false)

    fun setShowVideoNavBar(show: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(SHOW_VIDEO_NAV_BAR, show)
        }
    }

    private const val HIDE_VIDEO_PRODUCTS = "HIDE_VIDEO_PRODUCTS"

    fun hideVideoProducts() =
        preferences.getBoolean(HIDE_VIDEO_PRODUCTS, false)

    fun setHideVideoProducts(hide: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(HIDE_VIDEO_PRODUCTS, hide)
        }
    }

    private const val VIDEO_MUTED = "VIDEO_MUTED"

    /**
     * Defaults to true, so video sound stays muted until setIsVideoSoundMuted(false) is stored.
     */
    fun isVideoSoundMuted() =
        preferences.getBoolean(VIDEO_MUTED, true)

    fun setIsVideoSoundMuted(show: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(VIDEO_MUTED, show)
        }
    }

    private const val SHOW_AUTH_0_LOGIN_INSTEAD_OF_SIGNUP = "SHOW_AUTH_0_LOGIN_INSTEAD_OF_SIGNUP"

    fun showAuth0LoginInsteadOfSignup() =
        preferences.getBoolean(SHOW_AUTH_0_LOGIN_INSTEAD_OF_SIGNUP, false)

    fun setShowAuth0LoginInsteadOfSignup(show: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(SHOW_AUTH_0_LOGIN_INSTEAD_OF_SIGNUP, show)
        }
    }

    /** Property form of [showAuth0LoginInsteadOfSignup] / [setShowAuth0LoginInsteadOfSignup]. */
    var showAuth0LoginInsteadOfSignup: Boolean
        get() = showAuth0LoginInsteadOfSignup()
        /**
         * Only the setter needs a JvmName: its default name setShowAuth0LoginInsteadOfSignup
         * belongs to the function, while the getter compiles to getShowAuth0LoginInsteadOfSignup,
         * which no function here uses.
         */
        @JvmName("showAuth0LoginInsteadOfSignupValue") set(value) = setShowAuth0LoginInsteadOfSignup(value)

    private const val IS_CHECKED_I_AM_A_CREATOR = "IS_CHECKED_I_AM_A_CREATOR"

    fun isCheckedIAmACreator(): Boolean =
        preferences.getBoolean(IS_CHECKED_I_AM_A_CREATOR, false)

    fun setIsCheckedIAmACreator(isChecked: Boolean) {
        preferences.edit(commit = true) {
            putBoolean(IS_CHECKED_I_AM_A_CREATOR, isChecked)
        }
    }

    /** Property form of [isCheckedIAmACreator] / [setIsCheckedIAmACreator]. */
    var isCheckedIAmACreator: Boolean
        /**
         * Here the getter is the one that collides, since a property named isCheckedIAmACreator
         * compiles its getter to isCheckedIAmACreator(); its setter becomes setCheckedIAmACreator,
         * which differs from setIsCheckedIAmACreator.
         */
        @JvmName("checkedIAmACreatorValue") get() = isCheckedIAmACreator()
        set(value) = setIsCheckedIAmACreator(value)

    private const val MIGRATE_TOKEN_SIGIL_TO_AUTH0 = "LAST_TRIED_SIGIL_TO_AUTH_MIGRATION_OF_TOKEN"

    /**
     * True once the clock is more than 8,640,000 ms past the stored attempt time; a missing time
     * reads as 0, so the first check is true. Example: attempt stored at 1,000,000 gives true only
     * after 9,640,000. Clock.System.now() is in epoch milliseconds like the stored value.
     */
    fun isOkToTryMigrateTokenSigilToAuth0() =
        Clock.System.now()
            .toEpochMilliseconds() > (lastTriedSigilToAuthMigrationOfToken() + 8_640_000L)

    private fun lastTriedSigilToAuthMigrationOfToken() =
        preferences.getLong(MIGRATE_TOKEN_SIGIL_TO_AUTH0, 0)

    /**
     * Stores the given attempt time in epoch milliseconds; isOkToTryMigrateTokenSigilToAuth0 then
     * measures its window from that time.
     */
    fun setIsOkToTryMigrateTokenSigilToAuth0(lastDateTime: Long) {
        preferences.edit(commit = true) {
            putLong(MIGRATE_TOKEN_SIGIL_TO_AUTH0, lastDateTime)
        }
    }

    private const val PIP_PENDING_POSTS = "PIP_PENDING_POSTS"

    /**
     * A missing key returns the empty default, though the return type still allows null. The set
     * comes straight from SharedPreferences, so change a copy, not it.
     */
    fun getPendingPosts(): Set<String>? =
        preferences.getStringSet(PIP_PENDING_POSTS, mutableSetOf())

    fun setPendingPosts(posts: Set<String>) {
        preferences.edit(commit = true) {
            putStringSet(PIP_PENDING_POSTS, posts)
        }
    }

    /** Property form of [getPendingPosts] / [setPendingPosts]. */
    var pendingPosts: Set<String>?
        @JvmName("pendingPostsValue") get() = getPendingPosts()
        /**
         * Assigning null to the property stores an empty set.
         */
        @JvmName("pendingPostsValue") set(value) = setPendingPosts(value ?: emptySet())

    //----------------------------------------------------------------------------------------------
    // Policies and first fetches

    private const val POLICIES_ACCEPTED = "POLICIES_ACCEPTED"

    @JvmStatic
    fun policiesHaveBeenAccepted(context: Context) {
        preferences.edit(commit = true) {
            putBoolean(POLICIES_ACCEPTED, true)
        }
    }

    @JvmStatic
    fun havePoliciesBeenAccepted(context: Context): Boolean =
        preferences.getBoolean(POLICIES_ACCEPTED, false)

    private const val ONBOARDING_WAS_SHOWN = "ONBOARDING_WAS_SHOWN"
    private const val BACK_TO_TUTORIAL_WAS_SHOWN = "BACK_TO_TUTORIAL_WAS_SHOWN"

    /** True until the onboarding pages have been shown (or skipped) once. */
    @JvmStatic
    fun shouldShowOnboarding(context: Context): Boolean =
        !preferences.getBoolean(ONBOARDING_WAS_SHOWN, false)

    @JvmStatic
    fun setOnboardingWasShown(context: Context) {
        preferences.edit(commit = true) {
            putBoolean(ONBOARDING_WAS_SHOWN, true)
        }
    }

    /** False once the user has been back to the tutorial; the page then offers Get Started at once. */
    @JvmStatic
    fun shouldShowGetStartedButton(context: Context): Boolean =
        !preferences.getBoolean(BACK_TO_TUTORIAL_WAS_SHOWN, false)

    @JvmStatic
    fun setBackToTutorialWasShown(context: Context) {
        preferences.edit(commit = true) {
            putBoolean(BACK_TO_TUTORIAL_WAS_SHOWN, true)
        }
    }

    private const val FIRST_TIME_FETCHING_RECENTLY_SHOPPED = "FIRST_TIME_FETCHING_RECENTLY_SHOPPED"

    fun isThisTheFirstTimeFetchingRecentlyShopped(): Boolean =
        preferences.getBoolean(FIRST_TIME_FETCHING_RECENTLY_SHOPPED, true)

    /**
     * Stores false despite the name, so isThisTheFirstTimeFetchingRecentlyShopped returns false
     * from then on.
     */
    fun setThisIsTheFirstTimeFetchingRecentlyShopped() {
        preferences.edit(commit = true) {
            putBoolean(FIRST_TIME_FETCHING_RECENTLY_SHOPPED, false)
        }
    }

    private const val LAST_AGE_SIGNALS_STATUS = "LAST_AGE_SIGNALS_STATUS"

    /**
     * Stored as the enum constant's name; a missing key, or a name with no matching constant where
     * valueOf throws, both give UNKNOWN.
     */
    fun getLastAgeSignalsStatus(): LtkAgeSignalsStatus {
        val storedValue = preferences.getString(LAST_AGE_SIGNALS_STATUS, null)
        return storedValue?.let {
            runCatching { LtkAgeSignalsStatus.valueOf(it) }.getOrElse {
                LtkAgeSignalsStatus.UNKNOWN
            }
        } ?: LtkAgeSignalsStatus.UNKNOWN
    }

    /**
     * Uses the editor's default apply rather than commit, so the disk write finishes in the
     * background; SharedPreferences updates its memory at once, so an immediate read still sees
     * the new status.
     */
    fun setLastAgeSignalsStatus(status: LtkAgeSignalsStatus) {
        preferences.edit {
            putString(LAST_AGE_SIGNALS_STATUS, status.name)
        }
    }

    /** Property form of [getLastAgeSignalsStatus] / [setLastAgeSignalsStatus]. */
    var lastAgeSignalsStatus: LtkAgeSignalsStatus
        @JvmName("lastAgeSignalsStatusValue") get() = getLastAgeSignalsStatus()
        @JvmName("lastAgeSignalsStatusValue") set(value) = setLastAgeSignalsStatus(value)

    private fun String?.auth0Time(): String? {
        return this?.split('|')?.getOrNull(1)
    }

}
