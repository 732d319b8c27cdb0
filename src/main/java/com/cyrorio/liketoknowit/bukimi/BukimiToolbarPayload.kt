/*
 * Holds toolbar entries read from either of two JSON keys.
 */
package com.cyrorio.liketoknowit.bukimi

import com.google.gson.annotations.SerializedName

data class BukimiToolbarPayload(
    @SerializedName("toolbars")
    val toolbars: List<BukimiToolbarItem>? = null,
    @SerializedName("items")
    val items: List<BukimiToolbarItem>? = null,
    @SerializedName("forceEmpty")
    val forceEmpty: Boolean = false
) {
    /**
     * An empty toolbars list still wins over items, and the result is null only when both are
     * null.
     */
    val effectiveItems: List<BukimiToolbarItem>?
        get() = toolbars ?: items
}
