package common

import org.koin.core.component.KoinComponent

// This file holds one section of the Repo class. It covers fetching, searching, following and
// selecting interests, and the console error hook they report through. The members below are
// declared in other sections of the class:
//   private fun getApi(): Api
//   private suspend fun connectDynamicInterestsForCurate(interestIds: List<String>, connectionType: String, logTag: String): Boolean
//   private fun isErrorPayload(body: String): Boolean
class Repo : KoinComponent {
    /**
     * Receives a tag naming the failing step and the exception. When unset, failures are dropped
     * silently and only the return value shows them.
     */
    var onConsoleError: ((String, Throwable) -> Unit)? = null
}
