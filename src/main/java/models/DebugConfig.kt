/*
 * Holds a set of mutable debug switches and overrides, each with a default, and converts them to
 * and from JSON through the shared `format`. Writing goes through `toJsonString`, which encodes
 * the whole instance. Reading goes through `fromJsonString`, which decodes into a temporary
 * instance and then copies its values onto this one, so any holder of this object sees the new
 * values without swapping references. Every constructor property has a default, so a JSON text
 * that omits keys still decodes.
 */
package models

import common.format
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import org.koin.core.component.KoinComponent

/**
 * Each property is a `var` with a default. Any property added here must also be copied in
 * `fromJsonString`, or its decoded value is dropped and the old value survives a load.
 */
@Serializable
data class DebugConfig(var enabled: Boolean = false,
                       var currentSession: String = "",
                       var overrideDate: String = "",
                       var overrideOperatorToolsCountryCode: String = "us",
                       var overrideModal: Boolean = false,
                       var alwaysDownloadStaticInfo: Boolean = false,
                       var forceRefreshOfAuthToken: Boolean = false,
                       var lastStaticInfoSession: String = "",
                       var alwaysDownloadManifest: Boolean = false,
                       var lastManifestSession: String = "",
                       var alwaysDownloadConfig: Boolean = false,
                       var lastConfigSession: String = "",
                       var alwaysUpdateHashtags: Boolean = false,
                       var lastHashtagsSession: String = "",
                       var injectAmazonIntoPerformance: Boolean = false,
                       var auth0Tab: Int = 0,
                       var forceOnboardDataError: Boolean = false,
                       var forceDebugInAppUpdate: Boolean = false,
                       var testAppUrlRouter: Boolean = false,
                       var showVideoDebugOverlay: Boolean = false,
                       var doNotPreloadPrevVideos: Boolean = false,
                       var OnlyPlayLastFewSecondsOfVideo: Boolean = false,
                       var doNotPreloadAnyVideos: Boolean = false,
                       var forceRsAccountException: Boolean = false,
                       var forceSplashOnResumeException: Boolean = false,
                       var daysUntilFlexibleBecomesImmediate: Int = 30,
                       var forceImmediate: Boolean? = null,
                       var stuffUpdateFromBuildVersion: String? = null,
                       var snowplowConnectorUrl: String? = null, // override connector url
                       var bypassPhoneSmsVerification : Boolean = false,
                       var debugPhoneOverride : String? = null,
                       var forceAllProductsAsSaleForProductCard : Boolean = false,
                       var synthesizeSalePriceForProductCard : Boolean = false,
                       var fakeBrandInsightsData : Boolean = false,
                       var forceBrandInsightsEligible : Boolean = false,
                       var showAllHomeFeedBreakersAfterPostThree: Boolean = false,
                       var ageSignalsForcedStatus: String? = null,
                       var ageSignalsForceEnabled: Boolean = false
) : KoinComponent {

     // Encodes every property of this instance with the generated serializer, producing text that
     // `fromJsonString` can read back.
     fun toJsonString(): String {
          val debugConfigSerializer: KSerializer<DebugConfig> = DebugConfig.serializer()
          return format.encodeToString(debugConfigSerializer, this)
     }

     // Replaces this instance's state in place from JSON rather than returning a new object. Keys
     // missing from the text do not keep their current values; they take the constructor defaults.
     // For example, loading {"enabled":true} onto an instance with
     // daysUntilFlexibleBecomesImmediate = 7 leaves it at 30 and overrideOperatorToolsCountryCode
     // at "us".
     fun fromJsonString(jsonString: String) {
          // Decoding runs before any assignment, so if the text is malformed the exception
          // propagates and none of this object's properties has changed.
          val configFromServer: DebugConfig = format.decodeFromString(DebugConfig.serializer(), jsonString)
          // Copies the decoded properties one by one, and every constructor property has a
          // matching line here. The assignments are independent of each other, so their order
          // carries no meaning.
          enabled = configFromServer.enabled
          currentSession = configFromServer.currentSession
          overrideDate = configFromServer.overrideDate
          overrideModal = configFromServer.overrideModal
          overrideOperatorToolsCountryCode = configFromServer.overrideOperatorToolsCountryCode
          alwaysDownloadStaticInfo = configFromServer.alwaysDownloadStaticInfo
          forceRefreshOfAuthToken = configFromServer.forceRefreshOfAuthToken
          lastStaticInfoSession = configFromServer.lastStaticInfoSession
          alwaysDownloadManifest = configFromServer.alwaysDownloadManifest
          lastManifestSession = configFromServer.lastManifestSession
          alwaysDownloadConfig = configFromServer.alwaysDownloadConfig
          lastConfigSession = configFromServer.lastConfigSession
          alwaysUpdateHashtags = configFromServer.alwaysUpdateHashtags
          lastHashtagsSession = configFromServer.lastHashtagsSession
          injectAmazonIntoPerformance = configFromServer.injectAmazonIntoPerformance
          auth0Tab = configFromServer.auth0Tab
          forceOnboardDataError = configFromServer.forceOnboardDataError
          forceDebugInAppUpdate = configFromServer.forceDebugInAppUpdate
          testAppUrlRouter = configFromServer.testAppUrlRouter
          showVideoDebugOverlay = configFromServer.showVideoDebugOverlay
          doNotPreloadPrevVideos = configFromServer.doNotPreloadPrevVideos
          OnlyPlayLastFewSecondsOfVideo = configFromServer.OnlyPlayLastFewSecondsOfVideo
          doNotPreloadAnyVideos = configFromServer.doNotPreloadAnyVideos
          forceRsAccountException = configFromServer.forceRsAccountException
          forceSplashOnResumeException = configFromServer.forceSplashOnResumeException
          daysUntilFlexibleBecomesImmediate = configFromServer.daysUntilFlexibleBecomesImmediate
          // Nullable fields are copied as they stand, so a null decoded value clears any existing
          // value on this instance.
          forceImmediate = configFromServer.forceImmediate
          stuffUpdateFromBuildVersion = configFromServer.stuffUpdateFromBuildVersion
          snowplowConnectorUrl = configFromServer.snowplowConnectorUrl
          bypassPhoneSmsVerification = configFromServer.bypassPhoneSmsVerification
          debugPhoneOverride = configFromServer.debugPhoneOverride
          forceAllProductsAsSaleForProductCard = configFromServer.forceAllProductsAsSaleForProductCard
          synthesizeSalePriceForProductCard = configFromServer.synthesizeSalePriceForProductCard
          fakeBrandInsightsData = configFromServer.fakeBrandInsightsData
          forceBrandInsightsEligible = configFromServer.forceBrandInsightsEligible
          showAllHomeFeedBreakersAfterPostThree = configFromServer.showAllHomeFeedBreakersAfterPostThree
          ageSignalsForcedStatus = configFromServer.ageSignalsForcedStatus
          // This is the last of the copies. Once it runs, this instance matches the decoded text
          // field for field.
          ageSignalsForceEnabled = configFromServer.ageSignalsForceEnabled
     }
}
