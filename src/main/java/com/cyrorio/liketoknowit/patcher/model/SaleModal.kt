/*
 * Gson model of a sale modal's text, hero image name, tap target, dismiss button tone and button
 * style. Here snake_case keys are primary and camelCase keys are the alternates.
 */
package com.cyrorio.liketoknowit.patcher.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SaleModal(@SerializedName("title") var title: String = "",
                @SerializedName("subtitle") var subtitle: String = "",
                @SerializedName("body") var body: String = "",
                @SerializedName(value = "hero_image", alternate = ["heroImage"]) var heroImageName: String = "",
                @SerializedName(value = "tap_url", alternate = ["tapUrl"]) var tapUrl: String = "",
                @SerializedName(value = "dismiss_button_tone", alternate = ["dismissButtonTone"]) var dismissButtonTone: String = "",
                @SerializedName(value = "button_style", alternate = ["buttonStyle"]) var buttonStyle: SaleModalButtonStyle = SaleModalButtonStyle()): Serializable {


        /**
         * This property has no default: reading it before something assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var heroImageUrl: String
}
