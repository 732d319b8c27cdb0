/*
 * Toast event announcing a single added interest by name.
 */
package com.cyrorio.liketoknowit.compose.curate

sealed interface SingleInterestToast {
    data class Added(val interestName: String) : SingleInterestToast
}
