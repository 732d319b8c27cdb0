/*
 * Reads and replaces account settings at one settings URL through the injected Api, using GET to
 * read and PUT with a caller-built body to write, both under the general cache context.
 */
package api.settings

import common.api.Api
import models.persistentcache.PersistentCacheApplicationContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class Settings : KoinComponent {
  private val api: Api by this.inject()

  suspend fun getAccountSettings(
    useCacheFeatureFlag: Boolean = false,
  ): String {
    val url = api.buildConfig.API_URL + "settings/"
    // includeToken is not passed, so Api.get's own default decides it.
    return api.get(
      url = url,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext(context = "general"),
    )
  }

  /**
   * body has no default but follows a defaulted parameter, so a caller who passes only body must
   * name it.
   */
  suspend fun updateAccountSettings(
    useCacheFeatureFlag: Boolean = false,
    body: String,
  ): String {
    val url = api.buildConfig.API_URL + "settings/"
    return api.put(
      url = url,
      body = body,
      useCacheFeatureFlag = useCacheFeatureFlag,
      applicationContext = PersistentCacheApplicationContext(context = "general"),
    )
  }
}
