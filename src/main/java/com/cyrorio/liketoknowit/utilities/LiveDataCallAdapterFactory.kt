/*
 * Works in two steps: [get] checks the declared return type and pulls out T, then [adapt] wraps
 * each Call. When the LiveData becomes active it enqueues the call, guarded by a flag, and the
 * callback turns the outcome into an ApiResponse.
 */
package com.cyrorio.liketoknowit.utilities

import androidx.lifecycle.LiveData
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.api.error.ApiError
import com.cyrorio.liketoknowit.api.error.ApiException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets Retrofit API methods return `LiveData<ApiResponse<T>>`: the call starts when the LiveData
 * gets its first observer, and its one value is the success with the body, or the error.
 */
class LiveDataCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Null tells Retrofit this factory doesn't handle the type, so Retrofit asks the next
        // registered factory.
        if (getRawType(returnType) != LiveData::class.java) return null
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        require(getRawType(observableType) == ApiResponse::class.java) { "LiveData must hold an ApiResponse" }
        require(observableType is ParameterizedType) { "ApiResponse must be parameterized" }
        // For LiveData<ApiResponse<User>> this is User, the type Retrofit's converter reads the
        // body into.
        return LiveDataCallAdapter<Any>(getParameterUpperBound(0, observableType))
    }

    private class LiveDataCallAdapter<R>(private val responseType: Type) : CallAdapter<R, LiveData<ApiResponse<R>>> {

        override fun responseType(): Type = responseType

        override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> = object : LiveData<ApiResponse<R>>() {
            private val started = AtomicBoolean(false)

            override fun onActive() {
                super.onActive()
                // compareAndSet lets only the first activation enqueue the call; later
                // activations, such as after observers leave and return, keep the value already
                // posted.
                if (!started.compareAndSet(false, true)) return
                call.enqueue(object : Callback<R> {
                    override fun onResponse(call: Call<R>, response: Response<R>) {
                        // postValue works from any thread; an error status still reaches observers
                        // as an ApiResponse built from the raw response.
                        postValue(
                            if (response.isSuccessful) ApiResponse.success(response.body())
                            else ApiResponse.error(ApiError(response))
                        )
                    }

                    override fun onFailure(call: Call<R>, throwable: Throwable) {
                        // Network and conversion failures arrive here and are wrapped into the
                        // same ApiError type used for HTTP errors.
                        postValue(ApiResponse.error(ApiError(ApiException.wrap(throwable))))
                    }
                })
            }
        }
    }
}
