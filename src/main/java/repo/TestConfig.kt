/*
 * Holds debug configuration for the android_in_app_update key: a list marking it as being added,
 * and a JSON payload mapping that key to two update rules.
 */
package repo

object TestConfig {
    const val ANDROID_IN_APP_UPDATE = "android_in_app_update"

    val beingAdded = listOf(ANDROID_IN_APP_UPDATE)

    /**
     * The two rules differ in type and grace period: immediate with 0 days, and flexible with 30
     * days, whose description has a %d placeholder for the day count.
     */
    val addTopLevelGroupForDebug = """
{
  "$ANDROID_IN_APP_UPDATE": [
    {
      "version":"1.0.0",
      "title":"Required Update Available",
      "description":"Please update now if possible to continue using the app",
      "grace_period_in_days":0,
      "type":"immediate",
      "update_from_version":"0.7.0",
      "update_from_build_version":"0.7.0.3728",
      "update_to_version":"5.67.0",
    },
    {
      "version":"1.0.0",
      "title":"Update Available",
      "description":"Sample App needs to be updated within %d days. Please update now if possible",
      "grace_period_in_days":30,
      "type":"flexible",
      "update_from_version":"0.1.0",
      "update_from_build_version":"",
      "update_to_version":"5.67.0",
    }
  ]
}   
"""
}
