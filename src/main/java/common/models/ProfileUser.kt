/*
 * Flattens profile sources into one model with nullable fields that the UI reads.
 */
package common.models

import com.cyrorio.liketoknowit.account.InfluencerData
import models.brands.response.profiles.ConsumerProfile

/**
 * A user's profile as the profile tab shows it: the handle ([name]), the display name, the avatar
 * and, for a creator, the creator data (whose consultant image is preferred over [avatarUrl]).
 */
data class ProfileUser(
    val id: String? = null,
    val name: String? = null,
    val displayName: String? = null,
    val avatarUrl: String? = null,
    val influencerData: InfluencerData? = null,
) {
    /**
     * from prefers userId over id, and a blank avatarUrl falls back to avatarImage; for example,
     * an empty avatarUrl yields avatarImage.
     */
    companion object {
        /** The profile of a consumer profile row; such rows carry no creator data. */
        fun from(profile: ConsumerProfile): ProfileUser = ProfileUser(
            id = profile.userId ?: profile.id,
            name = profile.name,
            displayName = profile.displayName,
            avatarUrl = profile.avatarUrl?.takeIf { it.isNotBlank() } ?: profile.avatarImage,
        )
    }
}
