/*
 * Pages observe the two LiveData fields; both setters assign value, so they must be called on the
 * main thread.
 */
package com.cyrorio.liketoknowit.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The search of the master search screen, shared by its pages: what is typed ([searchInput]) and
 * the term last submitted ([searchSubmitted]).
 */
class SearchViewModel : ViewModel() {
    val searchInput = MutableLiveData<String?>()
    val searchSubmitted = MutableLiveData<String?>()

    fun onInput(text: String?) {
        searchInput.value = text
    }

    /**
     * Input is set first, so observers of the submission already see the field holding the
     * submitted text.
     */
    fun onSubmit(text: String?) {
        searchInput.value = text
        searchSubmitted.value = text
    }
}
