/*
 * Reads the bundled sale JSON asset into BrandSaleItem objects: load opens the asset and passes
 * its whole text to parse, which decodes it with Gson.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.cyrorio.liketoknowit.utilities.gson.GsonUtilities
import java.io.IOException

object BrandSaleStore {

    const val ASSET_NAME = "summer_edit_sale.json"

    @Throws(IOException::class)
    fun load(context: Context): List<BrandSaleItem> =
        context.assets.open(ASSET_NAME).bufferedReader().use { reader ->
            parse(reader.readText())
        }

    fun parse(json: String): List<BrandSaleItem> {
        val type = object : TypeToken<List<BrandSaleItem>>() {}.type
        // Gson returns null for empty or literal null JSON, so orEmpty gives an empty list
        // instead.
        return GsonUtilities.networkGson().fromJson<List<BrandSaleItem>>(json, type).orEmpty()
    }
}
