/*
 * Gson body for a data request, with the type string nested one level under data_request.
 */
package com.cyrorio.liketoknowit.gdpr

import com.google.gson.annotations.SerializedName

/**
 * Body of a GDPR data request: {"data_request": {"request_type": "erasure" | "access"}}.
 */
class DataRequestObject(@SerializedName("data_request") val dataRequest: RequestType?) {

    /**
     * Wraps a plain type string such as "access" into the nested RequestType.
     */
    constructor(requestType: String) : this(RequestType(requestType))

    class RequestType(@SerializedName("request_type") val requestType: String?)
}
