/*
 * Models an asynchronous operation's state as loading, success carrying data, or error with
 * optional cause.
 */
package com.cyrorio.liketoknowit.compose.following.async.interfaces

sealed interface AsyncResult<out T> {
    data class Success<out T>(val data: T) : AsyncResult<T>
    data class Error(val exception: Throwable? = null) : AsyncResult<Nothing>
    data object Loading : AsyncResult<Nothing>
}
