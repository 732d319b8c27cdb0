/*
 * Holds an account's settings and follow statistics, read by Gson through the @SerializedName
 * keys. The read-only properties turn the nested Settings fields into email and notification
 * preference objects, filling in defaults when values are missing. Settings itself switches each
 * preference between an enabled value and the "DISABLED" marker. Follow counts are read and
 * adjusted through followsStatistics, and nothing happens to them when it is null.
 */
package com.cyrorio.liketoknowit.settings

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publishers.followers.api.model.FollowsStatisticsDelta
import com.cyrorio.liketoknowit.settings.emailpreferences.model.MyLikes
import com.cyrorio.liketoknowit.settings.emailpreferences.model.NewsAndAnnouncements
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TopPics
import com.cyrorio.liketoknowit.settings.emailpreferences.model.TrendAlerts
import com.cyrorio.liketoknowit.settings.notifications.AnnouncementNotifications
import com.cyrorio.liketoknowit.settings.notifications.ScreenshotNotifications
import java.io.Serializable

class AccountSettings : Serializable {

    @JvmField
    @SerializedName("settings")
    var settings: Settings? = null

    @SerializedName("follows_statistics")
    var followsStatistics: FollowsStatisticsDelta.FollowsStatistics? = null

    @SerializedName("screenshots_count")
    var screenshotsCount: Int = 0

    /**
     * Each getter builds a new object from the current values; the elvis default applies whenever
     * the chained value is null, whether settings or the field itself is missing.
     */
    val newsAndAnnouncements: NewsAndAnnouncements
        get() = NewsAndAnnouncements(settings?.isNewslettersEnabled ?: false)

    val myLikes: MyLikes
        get() = MyLikes(settings?.likesEmailFrequency ?: "ASAP")

    val topPics: TopPics
        get() = TopPics(settings?.tailoredEmailFrequency ?: "WEEKLY")

    /**
     * No default here, so TrendAlerts receives null when settings or its frequency is missing.
     */
    val trendAlerts: TrendAlerts
        get() = TrendAlerts(settings?.trendAlertsEmailFrequency)

    val screenshotNotifications: ScreenshotNotifications
        get() = ScreenshotNotifications(settings?.isScreenshotNotificationsEnabled ?: false)

    val announcementNotifications: AnnouncementNotifications
        get() = AnnouncementNotifications(settings?.isAnnouncementNotificationsEnabled ?: false)


    /**
     * Reads 0 when no statistics were received.
     */
    val followedPublishersCount: Int
        get() = followsStatistics?.let {
            it.followedProfilesCount
        } ?: 0

    /**
     * Changes followedProfilesCount, the value followedPublishersCount reads, by one. It does
     * nothing when followsStatistics is null, and no lower bound is kept, so decrementing from 0
     * gives -1.
     */
    fun decreaseFollowersCount() {
        followsStatistics?.apply {
            followedProfilesCount--
        }
    }

    fun increaseFollowersCount() {
        followsStatistics?.apply {
            followedProfilesCount++
        }
    }


    /**
     * The enabled checks compare against "DISABLED" only, so a null frequency counts as enabled:
     * with trendAlertsEmailFrequency null, isTrendAlertsEnabled is true.
     */
    class Settings : Serializable {
        @SerializedName("locale")
        var locale: String? = null

        @SerializedName("newsletters")
        var isNewslettersEnabled: Boolean = false

        @JvmField
        @SerializedName("likes_email_frequency")
        var likesEmailFrequency: String? = null

        @SerializedName("tailored_email_frequency")
        var tailoredEmailFrequency: String? = null

        @SerializedName("trend_alerts_email_frequency")
        var trendAlertsEmailFrequency: String? = null

        @SerializedName("screenshot_notifications")
        var isScreenshotNotificationsEnabled: Boolean = false

        @SerializedName("announcement_notifications")
        var isAnnouncementNotificationsEnabled: Boolean = false

        fun enableNewsAndAnnouncements() {
            isNewslettersEnabled = true
        }

        fun disableNewsAndAnnouncements() {
            isNewslettersEnabled = false
        }

        /**
         * Enabling sets the frequency to "WEEKLY" whatever it was before.
         */
        fun enableTrendAlerts() {
            this.trendAlertsEmailFrequency = "WEEKLY"
        }

        fun disableTrendAlerts() {
            this.trendAlertsEmailFrequency = "DISABLED"
        }

        val isTrendAlertsEnabled: Boolean get() {
            return this.trendAlertsEmailFrequency != "DISABLED"
        }

        fun enableTopPics() {
            this.tailoredEmailFrequency = "WEEKLY"
        }

        fun disableTopPics() {
            this.tailoredEmailFrequency = "DISABLED"
        }

        fun isTopPicsEnabled(): Boolean {
            return this.tailoredEmailFrequency != "DISABLED"
        }

        /**
         * The caller supplies the frequency. Passing "DISABLED" has the same effect as
         * disableMyLikes, and passing null still reads as enabled.
         */
        fun enableMyLikes(frequency: String?) {
            this.likesEmailFrequency = frequency
        }

        fun disableMyLikes() {
            this.likesEmailFrequency = "DISABLED"
        }

        val isMyLikesEnabled: Boolean get() {
            return this.likesEmailFrequency != "DISABLED"
        }

        fun enableScreenshotNotifications() {
            this.isScreenshotNotificationsEnabled = true
        }

        fun disableScreenshotNotifications() {
            this.isScreenshotNotificationsEnabled = false
        }

        fun enableAnnouncementNotifications() {
            this.isAnnouncementNotificationsEnabled = true
        }

        fun disableAnnouncementNotifications() {
            this.isAnnouncementNotificationsEnabled = false
        }
    }

}
