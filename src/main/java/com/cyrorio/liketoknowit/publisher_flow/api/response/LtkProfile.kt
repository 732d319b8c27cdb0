/*
 * Gson-mapped creator profile that can be filled from a ResponseProfile together with the
 * signed-in user's email.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import com.cyrorio.liketoknowit.account.User
import models.ResponseProfile
import java.io.Serializable

data class LtkProfile(
    @SerializedName("id")
    var id: String?     = null,
    @SerializedName("display_name")
    var displayName: String? = null,
    @SerializedName("avatar_url")
    var avatarUrl: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("user_ids")
    var userIds: List<String>? = null,
    @SerializedName("user_account")
    var userAccount: LtkProfileUserAccount? = null
) : Serializable {
    /**
     * Overwrites this profile from profile. A null profile leaves id, name and avatar null and
     * makes userIds a one-item list holding an empty string. status is not changed, and the email
     * comes from User.getCurrentUser, not from the profile.
     */
    fun copy(profile: ResponseProfile?): LtkProfile {
        this.id = profile?.id
        this.displayName = profile?.displayName
        this.avatarUrl = profile?.avatarUrl
        this.userIds = listOf(profile?.id ?: "")
        this.userAccount = LtkProfileUserAccount(
            displayName  = profile?.displayName,
            blogUrl      = profile?.blogUrl,
            rsAccountId  = profile?.rsAccountId,
            emailAddress = User.getCurrentUser()?.email
        )
        return this
    }
}
