/*
 * Lists the five HTTP methods a call may use.
 */
package com.cyrorio.liketoknowit.bukimi.api

/**
 * HTTP verb of a call made through [Api.makeCall].
 */
enum class Operation {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
