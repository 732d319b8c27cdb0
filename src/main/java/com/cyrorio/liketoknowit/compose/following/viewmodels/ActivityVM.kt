/*
 * Holds one activity entry, with its product content in a MutableState so replacing it notifies
 * Compose readers; it is not hero-bound and has no breaker by default.
 */
package com.cyrorio.liketoknowit.compose.following.viewmodels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.compose.brands.brandbreaker.viemodels.BreakerType

data class ActivityVM(
    var owner: LifecycleOwner,
    var item: MutableState<ExactSimilarProductsVM>,
    val isHeroBound: MutableState<Boolean> = mutableStateOf(false),
    var breakerType: BreakerType = BreakerType.BREAKER_NONE,
)
