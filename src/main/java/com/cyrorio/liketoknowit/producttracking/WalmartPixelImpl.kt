/*
 * Sends two tracking GET requests for one event: an ID-sync URL and an impression URL, each filled
 * with a caller-supplied ID and a random cache-buster. sendPixel picks the impression template,
 * fills both templates through replaceParams and passes them to apiCall, which starts one
 * main-dispatcher coroutine per request. The shared uid field links the steps: sendPixel sets it
 * and replaceParams reads it, so replaceParams must run after sendPixel.
 */
package com.cyrorio.liketoknowit.producttracking

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.producttracking.api.TrackingRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import timber.log.Timber

import kotlin.math.abs
import kotlin.random.Random

class WalmartPixelImpl : IPixel, KoinComponent {
    private val trackingRepository: TrackingRepository by inject()
    /**
     * sendPixel sets this on every call; reading it before any sendPixel call throws, since it is
     * lateinit.
     */
    private lateinit var uid: String
    override val exactMatches = mutableListOf<String>()
    override val containsMatches = mutableListOf("walmart")
    override val testPixel =
        "https://t.myvisualiq.net/impression_pixel?" + "r=[CACHEBUSTER]" + "&et=i" + "&ago=212" + "&ao=803" + "&aca=123487" + "&si=116548" + "&ci=234572" + "&pi=346151" + "&ad=-4" + "&advt=116548" + "&chnl=-4" + "&vndr=1752" + "&sz=0909" + "&u=EncryptedId|116548|sharedid=RSLTKTest1|&viq_did=[First_Party_ID]" + "&pt=i"
    override val pixel =
        "https://t.myvisualiq.net/impression_pixel?" + "r=[CACHEBUSTER]" + "&et=i" + "&ago=212" + "&ao=803" + "&aca=123487" + "&si=116548" + "&ci=234572" + "&pi=346151" + "&ad=-4" + "&advt=116548" + "&chnl=-4" + "&vndr=1752" + "&sz=8062" + "&u=EncryptedId|116548|sharedid=RSLTKTest1|&viq_did=[First_Party_ID]" + "&pt=i"
    private val tapadPixel =
        "https://pixel.tapad.com/idsync/ex/receive?partner_id=950" + "&partner_typed_did=[First_Party_ID]"

    override fun sendPixel(
        context: Context,
        owner: LifecycleOwner,
        scope: CoroutineScope,
        vararg params: String
    ) {
        // Only the first param is used; with no params the ID placeholders are replaced by
        // nothing.
        uid = if (params.isEmpty()) "" else params[0]
        // The production check runs first, so if both checks match, the production template wins;
        // if neither matches, no request is sent.
        val sendPixel = when {
            productionPixel() == "productionPixel" -> pixel
            testPixel() == "productionPixel" -> testPixel
            else -> null
        }
        sendPixel?.let { pixel ->
            apiCall(
                replaceParams(tapadPixel),
                replaceParams(pixel),
                context,
                owner,
                scope
            ) {
                Timber.d("pixel: walmart pixel call returns '$it'")
            }
        }
    }

    override fun replaceParams(pixel: String): String {
        return pixel
            .replace("[CACHEBUSTER]", abs(Random.nextLong()).toString())
            .replace("[First_Party_ID]", uid)
            .replace("[DEVICE_ID]", uid)
    }

    override fun apiCall(
        tapad: String,
        pixel: String,
        context: Context,
        owner: LifecycleOwner,
        scope: CoroutineScope,
        runWhenDone: (String) -> Unit
    ) {
        // The two requests are independent, so runWhenDone may run in either order, and it runs
        // once for each value the observed result emits.
        scope.launch(Dispatchers.Main) {
            // If the repository returns null, nothing is observed and runWhenDone is never called
            // for this request.
            trackingRepository.sendWalmartTapadPixel(tapad, scope)?.observe(owner) {
                runWhenDone("tapad: ${it?.data}, $tapad")
            }
        }
        scope.launch(Dispatchers.Main) {
            trackingRepository.sendWalmartPixel(pixel, scope)?.observe(owner) {
                runWhenDone("impression: ${it?.data}, $pixel")
            }
        }
    }
}
