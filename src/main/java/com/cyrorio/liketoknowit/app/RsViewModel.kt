/*
 * Subclasses publish their API responses through the shared result, which is built once per view
 * model from viewModelScope, a scope that is cancelled when the view model is cleared.
 */
package com.cyrorio.liketoknowit.app

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData

/**
 * Base of the app's view models: [result] carries the latest API response of type [T] to the
 * screen, delivered on the main thread.
 */
abstract class RsViewModel<T>(application: Application) : AndroidViewModel(application) {

    @JvmField
    val result: MainThreadMediatorLiveData<ApiResponse<T>> = MainThreadMediatorLiveData(viewModelScope)
}
