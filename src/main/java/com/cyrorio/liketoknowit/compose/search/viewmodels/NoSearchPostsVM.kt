/*
 * Wraps a single SearchFlow as an immutable data class value.
 */
package com.cyrorio.liketoknowit.compose.search.viewmodels

import models.flows.searchflow.SearchFlow

data class NoSearchPostsVM(
    val searchFlow: SearchFlow
)
