/*
 * Holds a set of change figures against a previous period, one Double per metric, and is read from
 * and written to JSON through kotlinx.serialization, with the snake_case keys mapped onto
 * camelCase properties; it has no logic of its own.
 */
package models.creatoranalytics.modern

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except gross merchandise volume defaults to 0.0, so an absent key decodes as zero
 * and cannot be told apart from a reported zero. Gross merchandise volume defaults to null, which
 * keeps its absence visible. Under the default Json configuration, values still equal to their
 * defaults are left out when encoding.
 */
@Serializable
data class PreviousPeriodDiffPayload(
  /** Change in clicks versus previous period */
  @SerialName(value = "clicks_diff")
  public val clicksDiff: Double = 0.0,
  /** Change in commissions versus previous period */
  @SerialName(value = "commissions_diff")
  public val commissionsDiff: Double = 0.0,
  /** Change in followers versus previous period */
  @SerialName(value = "followers_diff")
  public val followersDiff: Double = 0.0,
  /** Change in items sold versus previous period */
  @SerialName(value = "items_sold_diff")
  public val itemsSoldDiff: Double = 0.0,
  /** Change in orders versus previous period */
  @SerialName(value = "orders_diff")
  public val ordersDiff: Double = 0.0,
  /** Change in impressions versus previous period */
  @SerialName(value = "impressions_diff")
  public val impressionsDiff: Double = 0.0,
  /** Change in profile visits versus previous period */
  @SerialName(value = "profile_visits_diff")
  public val profileVisitsDiff: Double = 0.0,
  /** Change in post visits versus previous period */
  @SerialName(value = "post_visits_diff")
  public val postVisitsDiff: Double = 0.0,
  /** Change in overview visits versus previous period */
  @SerialName(value = "overview_visits_diff")
  public val overviewVisitsDiff: Double = 0.0,
  /** Change in visits versus previous period */
  @SerialName(value = "visits_diff")
  public val visitsDiff: Double = 0.0,
  /** Change in gross merchandise volume versus previous period */
  @SerialName(value = "gross_merchandise_volume_diff")
  public val grossMerchandiseVolumeDiff: Double? = null,
  /** Change in video views versus previous period */
  @SerialName(value = "video_views_diff")
  public val videoViewsDiff: Double = 0.0,
)
