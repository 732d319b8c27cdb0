/*
 * Holds the profiles and LTK profile recommendations that Gson reads from the "profiles" and
 * "ltk_profile_recommendations" keys, and converts them to the legacy model types. Both lists are
 * stored as given and read only through getters that pass them to blockerFilter on every read,
 * keyed by profile id. publishers joins the two filtered lists: each profile becomes a Publisher
 * carrying its matching recommendation, while the ToLegacy methods map each list onto the legacy
 * classes.
 */
package com.cyrorio.liketoknowit.publishers.api

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.publishers.RecommendedProfile
import com.cyrorio.liketoknowit.publishers.RecommendedProfileLegacy
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import com.cyrorio.liketoknowit.publishers.model.Profile
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

class RecommendedProfilesDelta {

    @SerializedName("profiles")
    private var _profiles: MutableList<Profile>? = null

    fun setProfiles(value: List<Profile>?) {
        this._profiles = value?.toMutableList()
        getProfiles()
    }

    fun getProfiles(): List<Profile>? {
        return _profiles?.blockerFilter { it.id }
    }

    @SerializedName("ltk_profile_recommendations")
    private var _recommendedProfiles: MutableList<RecommendedProfile>? = null

    fun setRecommendedProfiles(value: List<RecommendedProfile>?) {
        this._recommendedProfiles = value?.toMutableList()
        getRecommendedProfiles()
    }

    fun getRecommendedProfiles(): List<RecommendedProfile>? {
        return _recommendedProfiles?.blockerFilter { it.profileId }
    }

    /**
     * Builds a new list on every access. A profile with no matching recommendation gets a null
     * recommendedProfile, and a null profile list gives an empty result.
     */
    val publishers: List<Publisher>
        get() {
            return getProfiles().orEmpty().map { profile ->
                val publisher = Publisher(profile.profileToLegacy())
                publisher.recommendedProfile =
                    getRecommendedProfileById(profile.id)
                publisher
            }
        }

    /**
     * Scans the filtered recommendations in order and returns the first one whose profileId equals
     * id ignoring case, so "AbC" matches "abc". A null profileId never matches. The list is
     * filtered again on each call, so publishers does work proportional to profiles times
     * recommendations.
     */
    private fun getRecommendedProfileById(id: String): RecommendedProfileLegacy? {
        for (profile in getRecommendedProfiles().orEmpty()) {
            if (id.equals(profile.profileId, ignoreCase = true)) {
                return profile.recommendedProfileToLegacy()
            }
        }
        return null
    }

    /**
     * A null profile list returns an empty list rather than null, unlike getProfiles.
     */
    fun profilesToLegacy(): List<ProfileLegacy> {
        val profileList = getProfiles() ?: return emptyList()
        return profileList.map {
            it.profileToLegacy()
        }
    }

    fun recommendedProfilesToLegacy(): List<RecommendedProfileLegacy> {
        val recProfileList = getRecommendedProfiles() ?: return emptyList()
        return recProfileList.map {
            it.recommendedProfileToLegacy()
        }
    }

    private fun Profile.profileToLegacy(): ProfileLegacy {
        val profile = ProfileLegacy()
        profile.id = id
        profile.avatarUrl = avatarUrl
        profile.blogName = blogName
        profile.blogUrl = blogUrl
        profile.displayName = displayName
        profile.fullName = fullName
        profile.instagramName = instagramName
        profile.accountId = accountId
        return profile
    }

    private fun RecommendedProfile.recommendedProfileToLegacy(): RecommendedProfileLegacy {
        val recommendedProfile = RecommendedProfileLegacy()
        recommendedProfile.profileId = profileId
        recommendedProfile.reason = reason
        return recommendedProfile
    }
}
