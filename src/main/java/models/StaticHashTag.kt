package models

import common.ConfigSettings
import common.format
import kotlinx.serialization.Serializable

@Serializable
data class StaticHashTag(
    var key: String = "",
    var title: String = "",
    var subtitle: String = "",
    var required: Long? = 0,
    var type: Long? = 0,
    var startDate: String? = "",
    var endDate: String? = "",
    var url: String? = "",
    var priority: Int? = Int.MAX_VALUE,
    var featureFlag: String? = "",
    var shouldHideOverlay: Boolean? = false,
    var shouldUseDarkTitle: Boolean? = false,
    var includedLocales: List<String>? = emptyList(),
    var actual: String = "",
    var lastClickedDate: Long? = 0,
    var feedType: String = "",
    var feedId: String = "",
    var rank: String = "",
    var hashTagIndex: Int = 0,
    /** The image a share of the hashtag shows. */
    var heroImage: String? = ""
) : java.io.Serializable {
    /**
     * A hashtag of a collection: its feed is the [collectionId] feed of type [hashTagType], opened
     * at [actionUrl], and a share shows [avatarUrl].
     */
    constructor(hashTagType: String, actionUrl: String, avatarUrl: String?, collectionId: String) :
        this(url = actionUrl, feedType = hashTagType, feedId = collectionId, heroImage = avatarUrl)

    var name: String = ""
    var tag: String = ""
    var hashTag: String = ""
    /**
     * Computed once at construction, so later changes to url do not update it; a null url is
     * appended as the text "null".
     */
    val constructedUrl: String = ConfigSettings.filePath + "content/" + url

    /**
     * Encodes with the shared format instance, so its settings decide how defaults and nulls
     * appear in the output.
     */
    fun toJsonString() = format.encodeToString(serializer(), this)
}
