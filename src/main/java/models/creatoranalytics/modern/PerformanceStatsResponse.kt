package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Response of performance_stats/: the stats of the range and their change versus the previous one.
 */
@Serializable
data class PerformanceStatsResponse(
    @SerialName("performance_stats") val performanceStats: PerformanceStatsPayload = PerformanceStatsPayload(),
    @SerialName("previous_period_diff") val previousPeriodDiff: PreviousPeriodDiffPayload? = null,
)
