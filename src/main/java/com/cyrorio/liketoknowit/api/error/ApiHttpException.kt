/*
 * Its message reads like HTTP 403 Forbidden; the unsigned-terms check also looks at the response
 * headers.
 */
package com.cyrorio.liketoknowit.api.error

import retrofit2.Response

/**
 * A Retrofit response that came back unsuccessful; the response stays readable for its headers.
 */
class ApiHttpException(val response: Response<*>) :
    ApiException("HTTP ${response.code()} ${response.message()}") {

    override fun isUnsignedTOS(): Boolean =
        super.isUnsignedTOS() || isUnsignedTOS(response.headers())
}
