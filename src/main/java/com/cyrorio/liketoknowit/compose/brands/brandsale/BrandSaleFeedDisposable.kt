/*
 * Cleans up an effect by removing the observer from the hashtag view model's result, so the
 * observer stops getting updates once the effect is disposed.
 */
package com.cyrorio.liketoknowit.compose.brands.brandsale

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Observer
import com.cyrorio.liketoknowit.hashtags.SearchLtksByHashtagViewModel

private class BrandSaleFeedDisposable(
    private val hashtagState: SearchLtksByHashtagViewModel,
    private val observer: Observer<Any?>,
) : DisposableEffectResult {
    override fun dispose() {
        hashtagState.result.removeObserver(observer)
    }
}
