// Stand-in for the Snowplow Android tracker v6 TimeMeasure (analytics service, not available here).
package com.snowplowanalytics.snowplow.util

import java.util.concurrent.TimeUnit

/**
 * Holds an amount with its unit, as Snowplow's TimeMeasure does.
 */
class TimeMeasure(val value: Long, val unit: TimeUnit)
