package com.cyrorio.liketoknowit.influencercarousel.badges

import android.content.SharedPreferences
import com.cyrorio.liketoknowit.app.badges.data.BadgeData
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

object InfluencerCarouselBadgeData : KoinComponent {

    private const val MAX_AMOUNT = 9
    private const val CHANGE_DATE_PREFS = "has_set_first_viewed_dates_for_influencers"

    private val sPreferences: SharedPreferences by inject()

    /**
     * Sets the badgecount for a giving badge
     *
     * @param publisherId The publisherId for which badge to add the badgecount
     * @param badgeCount An int that sets the amount of badges, if too large it defaults to 9+
     */
    fun setBadgeCount(publisherId: String, badgeCount: Int) {
        // The lock is reentrant, so the nested clearBadgeCount call inside it does not deadlock.
        synchronized(this) {
            // An empty id is ignored, so no key is written for the bare prefix.
            if (!publisherId.isEmpty()) {
                // The old value is cleared before adding, so BadgeData never holds two counts for
                // one publisher.
                clearBadgeCount(publisherId)
                var str = badgeCount.toString()
                // Counts above MAX_AMOUNT are capped for display, e.g. 12 is stored as "9+", so
                // the stored value is a label and not always a number.
                if (badgeCount > MAX_AMOUNT) {
                    str = "%d+".format(MAX_AMOUNT)
                }
                BadgeData.add("FOLLOWING_INFLUENCER_POST_BADGE_KEY$publisherId", str)
            }
        }
    }

    /**
     * Clears a specific influencer badge count for a giving publisher id
     *
     * @param publisherId The publisherId for which badge to clear the badgecount
     */
    fun clearBadgeCount(publisherId: String) {
        synchronized(this) {
            BadgeData.clear("FOLLOWING_INFLUENCER_POST_BADGE_KEY$publisherId")
        }
    }

    /**
     * Sets the date in which we last viewed a giving influencers profile page
     *
     * @param publisherId The publisherId for which badge to add the last viewed date
     */
    fun setViewedDate(publisherId: String, changeDate: Long? = null) {
        synchronized(this) {
            if (!publisherId.isEmpty()) {
                // The date is stored as epoch milliseconds in UTC as text, because the value is
                // kept as a string.
                val dateToUse = if (changeDate != null) changeDate.toString() else DateTime.now(DateTimeZone.UTC).millis.toString()
                clearViewedDate(publisherId)
                BadgeData.add("FOLLOWING_INFLUENCER_DATE_BADGE_KEY$publisherId", dateToUse)
                // reset user badge count
                setBadgeCount(publisherId, 0)
            }
        }
    }

    /**
     * Clear a viewed date for a giving publisher
     *
     * @param publisherId The publisherId to clear viewed date from
     */
    fun clearViewedDate(publisherId: String) {
        synchronized(this) {
            BadgeData.clear("FOLLOWING_INFLUENCER_DATE_BADGE_KEY$publisherId")
        }
    }

    /**
     * Returns the badge count for a giving publisher
     *
     * @param publisherId The publisherId of badge to return the count from
     *
     * @return The badge count for a giving publisher
     */
    fun badgeCount(publisherId: String): String {
        synchronized(this) {
            // Only the first element of the stored set is read; setBadgeCount clears the key
            // first, so the set holds one value. A missing key or null data yields "0".
            return BadgeData.data?.getStringSet("FOLLOWING_INFLUENCER_POST_BADGE_KEY$publisherId", hashSetOf("0"))?.elementAt(0) ?: "0"
        }
    }

    /**
     * Returns the last viewed date of a giving publisher
     *
     * @param publisherId The publisherId of badge to return the viewed from
     *
     * @return The last viewed date as a long epoch
     */
    fun viewedDate(publisherId: String): Long {
        synchronized(this) {
            // With no stored date, the current time is returned, so an unseen publisher counts as
            // viewed just now; the fallback applies both when the key is missing and when
            // BadgeData.data is null.
            return BadgeData.data?.getStringSet("FOLLOWING_INFLUENCER_DATE_BADGE_KEY$publisherId", hashSetOf(DateTime.now(DateTimeZone.UTC).millis.toString()))?.elementAt(0)?.toLong() ?: DateTime.now(DateTimeZone.UTC).millis
        }
    }

    /**
     * Stores in prefs whether or not we've run the change date patch
     *
     * @param hasCheckedForChangeDate Whether or not the change date for influencer carousel has been run yet
     */
    fun setChangeDatePrefs(hasCheckedForChangeDate: Boolean) {
        // apply() writes in the background, so the flag may not be on disk yet if the process dies
        // right after.
        sPreferences.edit().putBoolean(CHANGE_DATE_PREFS, hasCheckedForChangeDate).apply()
    }

    /**
     * If the app has checked for the change date patch
     */
    fun getChangeDatePrefs(): Boolean {
        // Defaults to false, so the patch counts as not yet run on a fresh install.
        return sPreferences.getBoolean(CHANGE_DATE_PREFS, false)
    }
}
