package com.cyrorio.liketoknowit.appeventtracking.datadog

import com.cyrorio.liketoknowit.Constants
import java.util.Locale
import java.util.TimeZone

data class DatadogRuntimeConfiguration(
    val environment: String,
    val service: String,
    val site: Site,
    val variant: String,
) {
    enum class Site {
        EU1,
        US1,
    }

    companion object {
        const val SHOPPER_SERVICE = "shopper-app"

        /**
         * Known build types map to environment names; any other build type passes through
         * unchanged as its own environment.
         */
        internal fun environmentFor(buildType: String): String = when (buildType) {
            "debug" -> "dev"
            "qa" -> "qa"
            "stage" -> "stage"
            "release" -> "prod"
            else -> buildType
        }

        fun resolve(
            buildType: String,
            locale: Locale = Locale.getDefault(),
            timeZone: TimeZone = TimeZone.getDefault(),
        ): DatadogRuntimeConfiguration = DatadogRuntimeConfiguration(
            environment = environmentFor(buildType),
            service = SHOPPER_SERVICE,
            site = if (locale.isEuropean || timeZone.isEuropean) Site.EU1 else Site.US1,
            variant = buildType,
        )
    }
}

/** The device's country is in the EU or the EEA (the countries whose data goes to Datadog's EU site). */
private val Locale.isEuropean: Boolean
    get() = country.uppercase(Locale.ROOT) in Constants.EU_LOCALES

/** The device's zone is one of the tz database's Europe/ zones. */
private val TimeZone.isEuropean: Boolean
    get() = id.startsWith("Europe/")
