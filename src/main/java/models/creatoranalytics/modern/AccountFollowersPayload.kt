/*
 * Serializable list of per-day follower entries, which defaults to empty when the key is absent.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.Serializable

@Serializable data class AccountFollowersPayload(val days: List<FollowerDayEntry> = emptyList())
