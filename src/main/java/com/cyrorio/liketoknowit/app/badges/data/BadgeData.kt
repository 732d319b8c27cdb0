/*
 * Stores a set of string values per badge key in the badge data preferences and keeps the matching
 * BadgeManager badge in step. add and remove change the set, then bump the badge; clear empties
 * both; count reads the set size or, for the two favorites keys, one stored number.
 */
package com.cyrorio.liketoknowit.app.badges.data

import android.content.SharedPreferences
import androidx.core.content.edit
import com.cyrorio.liketoknowit.app.badges.Badge
import com.cyrorio.liketoknowit.app.badges.BadgeManager

object BadgeData {
    /**
     * Resolved once on first use; if dataPrefs is null at that moment it stays null, so reads
     * return empty and writes do nothing.
     */
    val data: SharedPreferences? by lazy { BadgeManager.dataPrefs }

    /**
     * A missing key or missing preferences gives an empty set; callers copy it with toMutableSet
     * before editing, as SharedPreferences sets must not be changed in place.
     */
    private fun getData(key: String): Set<String> =
        data?.getStringSet(key, emptySet()) ?: emptySet()

    fun has(key: String, value: String, ignoreCase: Boolean = false): Boolean {
        return if (ignoreCase) {
            getData(key).find { it.equals(value, ignoreCase = true) } != null
        } else {
            getData(key).contains(value)
        }
    }

    fun add(key: String, value: String) {
        if (!has(key, value)) {
            val prefs = data
            prefs?.edit(true) {
                // Favorites keys hold one value that is also the badge count:
                // add(FAVORITES_POSTS_BADGE_KEY, "5") stores {"5"} and sets the badge to 5.
                if (key == FAVORITES_PRODUCTS_BADGE_KEY ||
                    key == FAVORITES_POSTS_BADGE_KEY
                ) {
                    // For user favorite ID, only store one value
                    putStringSet(key, mutableSetOf(value))
                    // Write a particular value if it is a new favorite
                    BadgeManager.get(key)
                        .set(value.toIntOrNull() ?: 0)
                } else {
                    val items = getData(key).toMutableSet()
                    items.add(value)
                    putStringSet(key, items)
                    // Standardly increment the badge
                    BadgeManager.get(key).inc()
                }
            }
        }
    }

    fun remove(key: String, value: String) {
        if (has(key, value)) {
            val items = getData(key).toMutableSet()
            items.remove(value)

            val prefs = data
            prefs?.edit(true) {
                putStringSet(key, items)
            }

            BadgeManager.get(key).dec()
        }
    }

    fun count(key: String): Int {
        return when (key) {
            FAVORITES_PRODUCTS_BADGE_KEY,
            FAVORITES_POSTS_BADGE_KEY -> {
                // {"7"} counts 7; a missing or non-numeric value counts 0.
                getFirstData(key)?.toIntOrNull() ?: 0
            }

            else -> {
                getData(key).size
            }
        }
    }

    fun clear(key: String) {
        val prefs = data
        prefs?.edit(true) {
            // A null set removes the key.
            putStringSet(key, null)
        }
        BadgeManager.get(key).set(0)
    }

    private fun getFirstData(key: String): String? =
        data?.getStringSet(key, null)?.firstOrNull()

    const val FAVORITES_MY_LISTS_BADGE_KEY = "FAVORITES_MY_LISTS_BADGE_KEY"
    const val FOLLOWING_INFLUENCER_POST_BADGE_KEY =
        "FOLLOWING_INFLUENCER_POST_BADGE_KEY"
    const val FOLLOWING_INFLUENCER_DATE_BADGE_KEY =
        "FOLLOWING_INFLUENCER_DATE_BADGE_KEY"
    const val FAVORITES_PRODUCTS_BADGE_KEY = "FAVORITES_PRODUCTS_BADGE_KEY"
    const val FAVORITES_POSTS_BADGE_KEY = "FAVORITES_POSTS_BADGE_KEY"
}
