/*
 * Gson keeps only data.app_url; other keys are ignored, and a missing key leaves null.
 */
package com.cyrorio.liketoknowit.api

import com.google.gson.annotations.SerializedName

/** Branch referring parameters that carry the app url in their data. */
class ReferringLinkDelta {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("app_url")
        var appUrl: String? = null
    }
}
