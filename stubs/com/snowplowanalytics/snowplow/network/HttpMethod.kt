// Stand-in for the Snowplow Android tracker v6 HttpMethod (analytics service, not available here).
package com.snowplowanalytics.snowplow.network

/**
 * Has only POST; Snowplow's HttpMethod also has GET.
 */
enum class HttpMethod { POST }
