/*
 * Gives Api a fixed OkHttp response to use when handling a response fails.
 */
package com.cyrorio.liketoknowit.bukimi.api

import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Status 500 with a short text body; a request is set because the builder needs one.
 */
internal fun getExceptionResponse(): Response = Response.Builder()
    .code(500)
    .body("invalid http request".toResponseBody())
    .protocol(Protocol.HTTP_2)
    .message("The request is invalid")
    .request(Request.Builder().url("https://invalid.request").build())
    .build()
