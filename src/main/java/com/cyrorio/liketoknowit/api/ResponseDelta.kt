/*
 * Gson fills the keys present and leaves the others null: error_code, developer_message and
 * data.field follow the API's form, while error and error_description follow the OAuth form of
 * token errors.
 */
package com.cyrorio.liketoknowit.api

import com.google.gson.annotations.SerializedName

/**
 * The error body of the API (and of the token endpoint), read with Gson.
 */
open class ResponseDelta {
    @JvmField
    @SerializedName("error_code")
    var errorCode: String? = null

    @JvmField
    @SerializedName("developer_message")
    var developerMessage: String? = null

    @JvmField
    @SerializedName("data")
    var data: Data? = null

    @JvmField
    @SerializedName("error")
    var error: String? = null

    @JvmField
    @SerializedName("error_description")
    var errorDescription: String? = null

    class Data {
        @JvmField
        @SerializedName("field")
        var field: String? = null
    }
}
