package models

import common.ConfigSettings
import common.Repo
import common.format
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Serialized both by kotlinx.serialization, where subTitle is written under the key "subtitle",
 * and by java.io.Serializable; the repo is looked up from Koin on each use, with no field, so it
 * stays out of the JSON and the Java form.
 */
@Serializable
data class OnboardingCard(
    var title: String? = "",
    @SerialName("subtitle")
    var subTitle: String? = "",
    var titleStyle: String? = "",
    var assetContentMode: Int? = 2,
    var assetName: String = "",
    var callout: OnboardingCallout = OnboardingCallout(),
    var transparentBackground: Boolean? = false,
    var overlaySize: OnboardingOverlaySize? = OnboardingOverlaySize(),
    var overlayLocation: OnboardingOverlayLocation? = OnboardingOverlayLocation(),
    var roundedOverlay: Boolean? = true
) : java.io.Serializable, KoinComponent {

    /**
     * Koin's get() resolves the Repo again on every access, so each URL lookup uses whatever Repo
     * Koin currently provides.
     */
    private val repo: Repo get() = get()

    /**
     * Encodes through the shared format instance, so the output JSON writes subTitle under
     * "subtitle" and follows that instance's settings.
     */
    fun toJsonString(): String {
        return format.encodeToString(this)
    }

    /**
     * Decodes into a temporary card, then copies every constructor property onto this instance, so
     * existing references to this card see the new values. Keys missing from the JSON take the
     * constructor defaults: for example, an absent assetContentMode becomes 2.
     */
    fun fromJsonString(jsonString: String) {
        val onboardingCard: OnboardingCard = format.decodeFromString(jsonString)
        this.title = onboardingCard.title
        this.subTitle = onboardingCard.subTitle
        this.titleStyle = onboardingCard.titleStyle
        this.assetContentMode = onboardingCard.assetContentMode
        this.assetName = onboardingCard.assetName
        this.callout = onboardingCard.callout
        this.transparentBackground = onboardingCard.transparentBackground
        this.overlaySize = onboardingCard.overlaySize
        this.overlayLocation = onboardingCard.overlayLocation
        this.roundedOverlay = onboardingCard.roundedOverlay
    }

    fun fetchAssetUrl(): String {
        return if (!assetName.contains("offline-onboarding")) {
            "${ConfigSettings.filePath}${repo.configTable?.selectConfig(assetName)?.value_}"
        } else {
            "file:///android_asset$assetName"
        }
    }

    /**
     * Uses the same rule as fetchAssetUrl, but reads callout.assetName instead of the card's own
     * assetName.
     */
    fun fetchCalloutUrl(): String {
        return if (!callout.assetName.contains("offline-onboarding")) {
            "${ConfigSettings.filePath}${repo.configTable?.selectConfig(callout.assetName)?.value_}"
        } else {
            "file:///android_asset${callout.assetName}"
        }
    }
}
