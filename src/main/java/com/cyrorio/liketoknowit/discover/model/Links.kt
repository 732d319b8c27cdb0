/*
 * App-side copy of a product's channel links. It is Serializable and mapped by Gson to the JSON
 * channel keys. Value equality covers all eight links, and a converter builds it from the network
 * model.
 */
package com.cyrorio.liketoknowit.discover.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A product's outbound links by channel, as the app keeps them (Gson, stored in the products
 * table's link columns). models.Links is the network form; [fromKtor] copies one into this.
 */
class Links(
    @JvmField @SerializedName("GS_ANON_WEB") var gsAnonWeb: String? = null,
    @JvmField @SerializedName("GS_EMAIL") var gsEmail: String? = null,
    @JvmField @SerializedName("GS_WEB") var gsWeb: String? = null,
    @JvmField @SerializedName("LTK_EMAIL") var ltkEmail: String? = null,
    @JvmField @SerializedName("LTK_WEB") var ltkWeb: String? = null,
    @JvmField @SerializedName("TAILORED_EMAIL") var tailoredEmail: String? = null,
    @JvmField @SerializedName("ANDROID_CONSUMER_APP") var androidConsumerApp: String? = null,
    @JvmField @SerializedName("ANDROID_CONSUMER_APP_SS") var androidConsumerAppScreenshots: String? = null,
) : Serializable {

    /**
     * Compares every link field, so two instances with the same links are equal even though Links
     * is not a data class.
     */
    override fun equals(other: Any?): Boolean =
        other is Links && gsAnonWeb == other.gsAnonWeb && gsEmail == other.gsEmail && gsWeb == other.gsWeb &&
            ltkEmail == other.ltkEmail && ltkWeb == other.ltkWeb && tailoredEmail == other.tailoredEmail &&
            androidConsumerApp == other.androidConsumerApp &&
            androidConsumerAppScreenshots == other.androidConsumerAppScreenshots

    /**
     * Hashes the same eight fields through List.hashCode, which keeps the hash consistent with
     * equals; null fields count as 0.
     */
    override fun hashCode(): Int =
        listOf(gsAnonWeb, gsEmail, gsWeb, ltkEmail, ltkWeb, tailoredEmail, androidConsumerApp, androidConsumerAppScreenshots)
            .hashCode()

    companion object {
        /** Null when [from] is null. */
        fun fromKtor(from: models.Links?): Links? = from?.let {
            // Copies field by field, so a new link field must be added here as well as in equals
            // and hashCode.
            Links(
                gsAnonWeb = it.gsAnonWeb,
                gsEmail = it.gsEmail,
                gsWeb = it.gsWeb,
                ltkEmail = it.ltkEmail,
                ltkWeb = it.ltkWeb,
                tailoredEmail = it.tailoredEmail,
                androidConsumerApp = it.androidConsumerApp,
                androidConsumerAppScreenshots = it.androidConsumerAppScreenshots,
            )
        }
    }
}
