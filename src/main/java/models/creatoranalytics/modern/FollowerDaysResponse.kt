package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of the daily stats endpoint: followers per day.
 */
@Serializable
data class FollowerDaysResponse(
    @SerialName("account_followers") val accountFollowers: AccountFollowersPayload = AccountFollowersPayload(),
)
