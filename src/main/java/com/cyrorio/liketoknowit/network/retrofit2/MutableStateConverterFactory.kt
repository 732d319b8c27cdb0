/*
 * Provides a Retrofit converter factory whose nested converter turns a response body into a
 * String; a single shared converter is kept in INSTANCE.
 */
package com.cyrorio.liketoknowit.network.retrofit2

import okhttp3.ResponseBody
import retrofit2.Converter

class MutableStateConverterFactory: Converter.Factory() {

    // Reads the whole response body as a plain string
    class MutableStateResponseBodyConverter: Converter<ResponseBody, String> {
        override fun convert(value: ResponseBody): String {
            // string() reads the entire body into memory at once and closes it, so each body can
            // be converted only once.
            return value.string()
        }

        companion object {
            val INSTANCE = MutableStateResponseBodyConverter()
        }
    }
}
