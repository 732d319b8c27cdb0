/*
 * Starts a creators fetch only when a false value arrives, the search text is blank, no refresh or
 * load-more is running, and the view model reports more followers.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.publishers.fetchData

import kotlinx.coroutines.flow.FlowCollector

internal class CreatorsLoadMoreCollector(
    private val creatorsSearchText: MutableState<TextFieldValue>,
    private val vm: ConsumerProfileTabVM,
    private val lifecycleOwner: LifecycleOwner,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val isSearching = creatorsSearchText.value.text.isNotBlank()
        val shouldLoadMore =
            !value &&
                !isSearching &&
                !vm.creatorsState.isDataRefreshInProgress.value &&
                !vm.creatorsState.isLoadingMore.value &&
                vm.creatorsState.viewModel.areThereMoreFollowers()
        if (shouldLoadMore) {
            // The flag is set before fetchData, so later emissions are turned away while it stays
            // true.
            vm.creatorsState.isLoadingMore.value = true
            fetchData(vm.creatorsState, lifecycleOwner)
        }
    }
}
