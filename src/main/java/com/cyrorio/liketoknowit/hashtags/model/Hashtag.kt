/*
 * Room entity and Gson model in one: every field has a column name and a JSON key with the same
 * text, so config JSON can be stored as read. Identity rests only on name, the primary key, so
 * copies that differ in any other field count as the same hashtag in sets and maps. tag adds a "#"
 * only when name lacks one: "ootd" gives "#ootd", and "#ootd" stays unchanged.
 */
package com.cyrorio.liketoknowit.hashtags.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

/**
 * A discover hashtag, read from the remote config ("hashtag_meta_models") and kept in the
 * "hashtags" table. [name] is the hashtag without its leading "#"; [tag] is the form with it.
 */
@Entity(tableName = "hashtags")
class Hashtag(
    @PrimaryKey
    @ColumnInfo(name = "name")
    @SerializedName("name")
    @JvmField var name: String = "",

    @ColumnInfo(name = "title")
    @SerializedName("title")
    @JvmField var title: String? = null,

    @ColumnInfo(name = "subtitle")
    @SerializedName("subtitle")
    @JvmField var subtitle: String? = null,

    /** First day shown, "yyyy-MM-dd"; null or empty means no start. */
    @ColumnInfo(name = "start_date")
    @SerializedName("start_date")
    @JvmField var startDate: String? = null,

    /** Last day shown, "yyyy-MM-dd"; null or empty means no end. */
    @ColumnInfo(name = "end_date")
    @SerializedName("end_date")
    @JvmField var endDate: String? = null,

    @ColumnInfo(name = "url")
    @SerializedName("url")
    @JvmField var url: String? = null,

    /** Language codes or tags the hashtag is shown for; null or empty means everywhere. */
    @ColumnInfo(name = "included_locales")
    @SerializedName("included_locales")
    @JvmField var includedLocales: List<String>? = null,

    @ColumnInfo(name = "feature_flag")
    @SerializedName("feature_flag")
    @JvmField var featureFlag: String? = null,

    /** Lower values are listed first. */
    @ColumnInfo(name = "priority", defaultValue = "9000")
    @SerializedName("priority")
    @JvmField var priority: Int? = DEFAULT_PRIORITY,

    @ColumnInfo(name = "should_hide_overlay")
    @SerializedName("should_hide_overlay")
    @JvmField var shouldHideOverlay: Boolean? = null,

    @ColumnInfo(name = "should_use_dark_title")
    @SerializedName("should_use_dark_title")
    @JvmField var shouldUseDarkTitle: Boolean? = null,

    /** Epoch milliseconds of the last tap, used to list recently used hashtags first. */
    @ColumnInfo(name = "last_clicked_date")
    @SerializedName("last_clicked_date")
    @JvmField var lastClickedDate: Long? = null,
) {
    /** The hashtag as shown and searched, with a single leading "#". */
    val tag: String
        get() = if (name.startsWith("#")) name else "#$name"

    // For example, Hashtag("ootd", title = "A") equals Hashtag("ootd", title = "B").
    override fun equals(other: Any?): Boolean = other is Hashtag && other.name == name

    // Derived from name alone, to stay consistent with equals.
    override fun hashCode(): Int = name.hashCode()

    override fun toString(): String = "Hashtag(name=$name, title=$title, priority=$priority)"

    companion object {
        /**
         * Same number as the priority column's defaultValue, so rows stored without a priority and
         * objects built in code sort alike.
         */
        const val DEFAULT_PRIORITY = 9000
    }
}
