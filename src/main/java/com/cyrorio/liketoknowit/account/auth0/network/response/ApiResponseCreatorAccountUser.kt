/*
 * Wraps the account user reply and turns it into InfluencerData, filling gaps with values the
 * caller passes in.
 */
package com.cyrorio.liketoknowit.account.auth0.network.response

import com.cyrorio.liketoknowit.account.InfluencerData
import com.google.gson.annotations.SerializedName

/** The signed-in creator as the creator account service returns it. */
class ApiResponseCreatorAccountUser(
    @SerializedName("user") val user: AccountUser? = null
) {
    /**
     * The creator's InfluencerData; the given e-mail and ids fill what the response lacks. Null
     * without a user.
     */
    fun toInfluencerData(email: String?, rsAccountId: String?, rsUserId: String?): InfluencerData? {
        val user = user ?: return null
        // Fields from the response win over the arguments. Worked example: accountId null and
        // rsAccountId "42" give 42, and an id that is not numeric gives null through toIntOrNull.
        return InfluencerData(
            accessLevel = user.accessLevel,
            accountId = (user.accountId ?: rsAccountId)?.toIntOrNull(),
            userName = user.name,
            userEmail = user.email ?: email
        ).also { data ->
            (user.id ?: rsUserId)?.let { data.rsUserId = it }
        }
    }
}
