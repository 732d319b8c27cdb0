/*
 * Keeps one Gson with default settings, so null fields are left out when it writes JSON.
 */
package com.cyrorio.liketoknowit.utilities

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/** The app's shared Gson instance for API models and stored JSON. */
object GsonRs {

    val gsonRs: Gson = GsonBuilder().create()

    @JvmName("gsonRs")
    fun getGsonRs(): Gson = gsonRs
}
