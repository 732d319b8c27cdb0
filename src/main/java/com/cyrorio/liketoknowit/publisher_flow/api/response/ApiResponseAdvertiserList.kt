package com.cyrorio.liketoknowit.publisher_flow.api.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The retailers creators can link products of.
 */
class ApiResponseAdvertiserList(
    @SerializedName("brands") var mAdvertisers: List<Advertiser> = listOf()
) : Serializable
