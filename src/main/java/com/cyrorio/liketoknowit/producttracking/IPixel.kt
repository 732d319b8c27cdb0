/*
 * Defines an advertiser impression pixel. matches decides from the two name lists whether a pixel
 * applies to an advertiser. An implementation builds its URL with replaceParams and sends it
 * through apiCall from sendPixel. Being a KoinComponent lets the default methods get Api from
 * Koin.
 */
package com.cyrorio.liketoknowit.producttracking

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import common.api.Api
import kotlinx.coroutines.CoroutineScope
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * An impression pixel of a retailer: which advertisers it is for ([exactMatches] by name,
 * [containsMatches] by part of the name), its production and test URLs, and how it is sent.
 */
interface IPixel : KoinComponent {
    val exactMatches: MutableList<String>
    val containsMatches: MutableList<String>
    val testPixel: String
    val pixel: String

    /**
     * params are the values to place in the pixel; Track passes the user id.
     */
    fun sendPixel(context: Context, owner: LifecycleOwner, scope: CoroutineScope, vararg params: String)

    /** [pixel] with its placeholders filled. */
    fun replaceParams(pixel: String): String

    fun apiCall(
        tapad: String,
        pixel: String,
        context: Context,
        owner: LifecycleOwner,
        scope: CoroutineScope,
        runWhenDone: (String) -> Unit,
    )

    /** The pixel setting of this build; "productionPixel" sends the production pixel. */
    fun productionPixel(): String = get<Api>().buildConfig.SEND_WALMART_PIXEL

    /** The pixel setting of test builds; this app sets none, so the test pixel is never sent. */
    fun testPixel(): String = ""

    /**
     * Exact entries compare case-insensitively with the whole name, while contains entries match
     * anywhere in it, e.g. "mart" matches "Walmart".
     */
    fun matches(advertiser: String): Boolean =
        exactMatches.any { it.equals(advertiser, ignoreCase = true) } ||
            containsMatches.any { advertiser.contains(it, ignoreCase = true) }
}
