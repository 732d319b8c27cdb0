/*
 * Keeps one loading flag, initially false, that callers set through updateIsLoading and observe
 * either as a read-only flow or as Compose state.
 */
package com.cyrorio.liketoknowit.compose.loading.viewmodels

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class IsLoadingVM {
    private val _isLoading = MutableStateFlow(false)

    var isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    @Composable
    fun isLoading(): State<Boolean> {
        // Collection follows the lifecycle of the composition's owner rather than running while it
        // is stopped.
        return _isLoading.collectAsStateWithLifecycle()
    }

    fun updateIsLoading(isLoading: Boolean) {
        _isLoading.value = isLoading
    }
}
