package models.dailydrops

/**
 * A creator's daily drop: whose it is, how many posts it holds, when its latest one came and what
 * kind of profile posted it.
 */
data class DailyDrop(
    val profileId: String?,
    val count: Int = 0,
    val latestActivity: String? = null,
    val profileType: String = "creator",
)
