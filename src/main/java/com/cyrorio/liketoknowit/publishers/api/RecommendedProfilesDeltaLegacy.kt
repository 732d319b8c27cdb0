/*
 * Holds profiles and recommendations that Gson reads from the "profiles" and
 * "recommended_profiles" keys, already in the legacy model types. get_profiles and set_profiles
 * read and write the stored list without blockerFilter. getProfiles and getRecommendedProfiles
 * apply blockerFilter on every read. publishers pairs each filtered profile with its
 * recommendation and gives an empty list when profiles is null.
 */
package com.cyrorio.liketoknowit.publishers.api

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.publishers.RecommendedProfileLegacy
import com.cyrorio.liketoknowit.publishers.blockprofile.ProfileBlocker.blockerFilter
import com.cyrorio.liketoknowit.publishers.model.ProfileLegacy
import com.cyrorio.liketoknowit.publishers.model.Publisher

class RecommendedProfilesDeltaLegacy {

    @SerializedName("profiles")
    private var _profiles: MutableList<ProfileLegacy>? = null

    fun get_profiles() = this._profiles
    fun set_profiles(value: MutableList<ProfileLegacy>?) {
        this._profiles = value
    }

    fun setProfiles(value: List<ProfileLegacy>?) {
        this._profiles = value?.toMutableList()
        getProfiles()
    }

    fun getProfiles(): List<ProfileLegacy>? {
        return _profiles?.blockerFilter { it.id }
    }

    @SerializedName("recommended_profiles")
    private var _recommendedProfiles: MutableList<RecommendedProfileLegacy>? = null

    fun setRecommendedProfiles(value: List<RecommendedProfileLegacy>?) {
        this._recommendedProfiles = value?.toMutableList()
        getRecommendedProfiles()
    }

    fun getRecommendedProfiles(): List<RecommendedProfileLegacy>? {
        return _recommendedProfiles?.blockerFilter { it.profileId }
    }

    val publishers: List<Publisher> get() = getProfiles()?.map {
        val creator = Publisher(it)
        creator.recommendedProfile = getRecommendedProfileById(it.id)
        creator
    }.orEmpty()

    /**
     * Returns the first filtered recommendation for which KotlinExtensions.eq(id, profileId)
     * holds. It returns null when none matches or when the recommendation list is null.
     */
    private fun getRecommendedProfileById(id: String): RecommendedProfileLegacy? {
        return getRecommendedProfiles()?.find {
            KotlinExtensions.eq(id, it.profileId)
        }
    }
}
