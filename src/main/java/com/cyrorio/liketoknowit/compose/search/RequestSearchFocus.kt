/*
 * Moves focus to the search field through the requester, then clears the view model's
 * global-launch flag.
 */
package com.cyrorio.liketoknowit.compose.search

import androidx.compose.ui.focus.FocusRequester

import com.cyrorio.liketoknowit.compose.search.viewmodels.ISearchPillVM

fun requestSearchFocus(
    focusRequester: FocusRequester,
    state: ISearchPillVM
) {
    focusRequester.requestFocus()
    state.isGlobalLaunched.value = false
}
