/*
 * Gson model of a button's colors, font and highlighted-state background, read from hyphenated
 * keys.
 */
package com.cyrorio.liketoknowit.patcher.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * If the JSON lacks font-size, fontSize stays 12; if it lacks highlighted, that field gets an
 * empty nested style.
 */
class SaleModalButtonStyle(@SerializedName("background-color") var backgroundColor: String = "",
                           @SerializedName("font-color") var fontColor: String = "",
                           @SerializedName("font-family") var fontFamily: String = "",
                           @SerializedName("font-size") var fontSize: Int = 12,
                           @SerializedName("highlighted") var highlighted: ButtonHighlighted = ButtonHighlighted()): Serializable {

    class ButtonHighlighted (@SerializedName("background-color") var backGroundColor: String = ""): Serializable
}
