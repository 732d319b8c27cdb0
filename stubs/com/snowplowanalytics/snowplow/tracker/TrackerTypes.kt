// Stand-in for the Snowplow Android tracker v6 DevicePlatform, LogLevel and SessionState
// (analytics service, not available here).
package com.snowplowanalytics.snowplow.tracker

/**
 * Each enum keeps one constant of Snowplow's larger set, and SessionState holds none of its
 * session fields.
 */
enum class DevicePlatform { Mobile }

enum class LogLevel { ERROR }

class SessionState
