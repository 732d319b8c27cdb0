/*
 * Builds the hashtag and shortcut lists the app shows, from the remote config, static hashtag
 * info, patch images and a local database. When AppConfig reports that hashtags need updating,
 * config hashtags are filtered by date and locale, then given static titles, earlier click dates
 * and image URLs. They then replace the database contents in the background. Otherwise the stored
 * rows are filtered and returned. Shortcuts are rebuilt into the shared mShortcuts list only on
 * that update path, and every hashtag result is sorted by priority, then latest click, then name.
 */
package com.cyrorio.liketoknowit.hashtags

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.app.DebugConfig
import com.cyrorio.liketoknowit.hashtags.model.Hashtag
import com.cyrorio.liketoknowit.hashtags.model.HashtagsRepository
import com.cyrorio.liketoknowit.hashtags.model.Shortcut
import com.cyrorio.liketoknowit.hashtags.model.ShortcutLimit
import com.cyrorio.liketoknowit.patcher.Patcher
import com.cyrorio.liketoknowit.patcher.model.PatchItem
import com.cyrorio.liketoknowit.search.searchproducts.StaticInfo
import java.lang.reflect.Type
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.json.JSONException
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

object HashtagsHelper : KoinComponent {

    /**
     * Used when the config has no matching limit entry or that entry has a null limit.
     */
    private const val DEFAULT_SHORTCUT_LIMIT = 3
    /**
     * Only config entries with this shortcutType are read, both as limits and as shortcuts.
     */
    private const val SHORTCUT_TYPE = 2

    private val hashtagsRepository by inject<HashtagsRepository>()

    /**
     * Overwritten by the last matching shortcuts_limit entry and never reset, so it keeps its
     * previous value if the config fails to parse.
     */
    var mShortcutLimit = DEFAULT_SHORTCUT_LIMIT
    /**
     * Cleared and refilled by getShortcuts; getAvailableShortcuts hands out this same instance
     * rather than a copy.
     */
    var mShortcuts: MutableList<Shortcut> = ArrayList()

    private suspend fun getHashtagsFromDatabase(context: Context): List<Hashtag> {
        return hashtagsRepository.getHashtags()
    }

    suspend fun getAvailableHashtagTags(context: Context): Array<String> {
        return getAvailableHashtags(context).map { it.tag }.toTypedArray()
    }

    suspend fun getAvailableShortcuts(context: Context): List<Shortcut> {
        // The refresh is run only for its side effect of repopulating mShortcuts. Without it, the
        // list stays as last built and is empty if no refresh has happened in this process.
        if (AppConfig.needToUpdateHashtags()) {
            getAvailableHashtags(context)
        }
        return mShortcuts
    }

    suspend fun getAvailableHashtags(context: Context): List<Hashtag> {
        val  hashtags = if (!AppConfig.needToUpdateHashtags()) {
            filterOutInvalidHashtags(getHashtagsFromDatabase(context), context)
        } else {
            combineStaticHashtagsWithConfigAndSave(context)
        }

        // Priority ascends, and ties go to the more recent click. For example, A with priority 1
        // clicked at 5 and B with priority 1 clicked at 9 sort as B, A; equal dates fall back to
        // name order.
        return hashtags.sortedWith(
            compareBy<Hashtag> { it.priority }.thenByDescending { it.lastClickedDate }.thenBy { it.name }
        )
    }

    private suspend fun combineStaticHashtagsWithConfigAndSave(context: Context): List<Hashtag> {
        val fromDatabase = getHashtagsFromDatabase(context)
        val fromConfig = filterOutInvalidHashtags(getHashtagsFromConfig(context), context)
        val allStaticHashtags = StaticInfo.getInstance(context).getAllHashtags()
        // Hashtags with no database row get the current time as their last click date, so they
        // sort ahead of older entries with the same priority.
        val defaultDate = System.currentTimeMillis()
        val allPatchItems = Patcher.allPatchItems
        getShortcuts(context)
        if (fromConfig.isNotEmpty()) {
            for (hashtagBeingUpdated in fromConfig) {
                // Names are matched case-insensitively against both the static info and the stored
                // rows.
                val staticInfoForThisHashtag =
                    allStaticHashtags.firstOrNull { it.name.equals(hashtagBeingUpdated.name, true) }
                val databaseForThisHashtag =
                    fromDatabase.firstOrNull { it.name.equals(hashtagBeingUpdated.name, true) }

                // fill in title/subtitle from the static hashtag info, if there is any
                if (staticInfoForThisHashtag != null) {
                    hashtagBeingUpdated.title = staticInfoForThisHashtag.title
                    hashtagBeingUpdated.subtitle = staticInfoForThisHashtag.subtitle
                }
                // keep the last clicked date for any hashtags that get rewritten
                hashtagBeingUpdated.lastClickedDate = databaseForThisHashtag?.lastClickedDate ?: defaultDate
                // get the new item from the patch api aka hashtags image
                hashtagBeingUpdated.url = getImageUrl(allPatchItems, hashtagBeingUpdated.name)
            }

            // The save is not awaited, so the caller gets fromConfig before the database is
            // written. Clearing must come before saving, or the new rows would be wiped.
            GlobalScope.launch {
                hashtagsRepository.clearAllHashtags()
                hashtagsRepository.saveHashtags(fromConfig)

                // With the debug override, the update is never marked as done, so every later call
                // takes the config path again.
                if (!DebugConfig.overrideHashtags) {
                    // we've saved the new hashtags in the database, signify the app has updated the hashtags
                    AppConfig.hashtagsHasBeenUpdated()
                }
            }

            return fromConfig
        }
        // The fallback is reached when the config yields nothing, whether because parsing failed
        // or every entry was filtered out. The database rows are still filtered, since stored
        // hashtags may have expired since they were saved.
        return filterOutInvalidHashtags(fromDatabase, context)
    }

    private fun getShortcuts(context: Context) {
        mShortcuts.clear()
        val dateTimeNow = DateTime().toLocalDate()
        val dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd")
        val gson = Gson()

        try {
            val shortcutsArray = Patcher.getConfig().getJSONArray("shortcuts_limit")
            for (i in 0 until shortcutsArray.length()) {
                val limit = gson.fromJson(shortcutsArray.getString(i), ShortcutLimit::class.java)
                if (limit.shortcutType == SHORTCUT_TYPE) {
                    mShortcutLimit = limit.limit ?: DEFAULT_SHORTCUT_LIMIT
                }
            }

            // Shortcuts without a displayPosition get 999, 1000, … in config order, which places
            // them after any explicit position below 999.
            var pinnedOrderNumber = 999

            val jsonArray = Patcher.getConfig().getJSONArray("shortcuts")
            for (i in 0 until jsonArray.length()) {
                val shortcut = gson.fromJson(jsonArray.getString(i), Shortcut::class.java)

                if (shortcut.shortcutType == SHORTCUT_TYPE) {
                    // Both date bounds are inclusive: a shortcut whose start or end date is today
                    // is kept, and a missing or empty date leaves that side open.
                    val isDateAfterStartDate = if (!shortcut.startDate.isNullOrEmpty()) {
                        val startDate = dateTimeFormat.parseDateTime(shortcut.startDate).toLocalDate()
                        !dateTimeNow.isBefore(startDate)
                    } else true

                    val isDateBeforeEndDate = if (!shortcut.endDate.isNullOrEmpty()) {
                        val endDate = dateTimeFormat.parseDateTime(shortcut.endDate).toLocalDate()
                        !dateTimeNow.isAfter(endDate)
                    } else true

                    if (isDateAfterStartDate && isDateBeforeEndDate) {
                        if (shortcut.displayPosition == null) {
                            shortcut.displayPosition = pinnedOrderNumber++
                        }

                        mShortcuts.add(shortcut)
                    }
                }

            }
            // Kotlin's sortBy is stable, so shortcuts sharing a position keep their config order.
            if (mShortcuts.size > 1) {
                mShortcuts.sortBy { it.displayPosition }
            }
        } catch (e: JSONException) {
            Timber.e("Unable to obtain json object shortcuts_limit or array shortcuts")
        }

    }

    private fun filterOutInvalidHashtags(hashtags: List<Hashtag>, context: Context): List<Hashtag> {
        val dateTimeNow = DateTime().toLocalDate()
        val dateTimeFormat = DateTimeFormat.forPattern("yyyy-MM-dd")
        // Locales are compared against both the bare language, such as "en", and the full tag,
        // such as "en-US", ignoring case; an empty entry in the list matches every locale.
        val currentLanguage = Locale.getDefault().language
        val currentLanguageTag = Locale.getDefault().toLanguageTag()

        return hashtags.filter { hashtag ->
            val isDateAfterStartDate = if (hashtag.startDate?.isNotEmpty() == true) {
                val startDate = dateTimeFormat.parseDateTime(hashtag.startDate).toLocalDate()
                !dateTimeNow.isBefore(startDate)
            } else true

            val isNotDateAfterEndDate = if (hashtag.endDate?.isNotEmpty() == true) {
                val endDate = dateTimeFormat.parseDateTime(hashtag.endDate).toLocalDate()
                !dateTimeNow.isAfter(endDate)
            } else true

            // a missing or empty locale list means the hashtag is shown everywhere
            val isCurrentLanguageIncluded =
                if (hashtag.includedLocales?.isNotEmpty() == true) {
                    hashtag.includedLocales?.any { locale ->
                        locale.isEmpty() || locale.equals(currentLanguage, true) || locale.equals(currentLanguageTag, true)
                    } ?: false
                } else true

            isDateAfterStartDate && isNotDateAfterEndDate && isCurrentLanguageIncluded
        }
    }

    private fun getHashtagsFromConfig(context: Context): List<Hashtag> {
        val updateHashtags = shouldUpdateHashtags(context)
        if (updateHashtags) {
            // The adapter is registered for the boxed java.lang.Boolean type, so matching fields
            // are read from integer flags.
            val gson = GsonBuilder()
                .registerTypeAdapter(Boolean::class.javaObjectType, BooleanTypeAdapter())
                .create()
            return try {
                val array = Patcher.getConfig().getJSONObject("hashtags")
                    .getJSONArray("hashtag_meta_models")
                    .toString()

                val listType: Type = object : TypeToken<List<Hashtag>>() {}.type

                gson.fromJson<List<Hashtag>>(array, listType)
            } catch (e: JSONException) {
                Timber.e("Unable to obtain json object hashtags and/or array hashtag_meta_models")
                emptyList()
            }
        }
        return emptyList()
    }

    /**
     * Looks up the patch item named hashtag-promo_<name>.jpg, ignoring case, so the name "summer"
     * matches "hashtag-promo_summer.jpg". The item's url is then appended to the fixed content
     * base path.
     */
    private fun getImageUrl(patchItems: List<PatchItem>, name: String?): String {
        // find the hashtag image
        val imageUrl = patchItems.firstOrNull { patchItem: PatchItem ->
            patchItem.name.equals("hashtag-promo_$name.jpg", ignoreCase = true)
        }?.url
        return "https://static.cdn.example/ios/production/consumer/patch/v3/content/" + imageUrl
    }

    private fun shouldUpdateHashtags(context: Context) : Boolean {
        return AppConfig.needToUpdateHashtags()
    }

    private class BooleanTypeAdapter : JsonDeserializer<Boolean> {
        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Boolean {
            // 0 maps to false and any other integer to true; a null element counts as 0 and so
            // gives false.
            return (json?.asInt ?: 0) != 0
        }
    }
}
