/*
 * Gson wrapper that maps the "data" array of a stats response to LtkStat entries.
 */
package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ApiResponseLtkStats(
        @SerializedName("data") val stats: List<LtkStat>
) : Serializable
