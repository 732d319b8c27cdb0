/*
 * Expands the top chrome when a grid snapshot shows that scrolling has stopped near the top. It
 * never minimizes the chrome.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

internal class TopChromeCollector(
    private val topEpsilonPx: Float,
    private val topChromeMinimized: MutableState<Boolean>,
) : FlowCollector<Triple<Int, Int, Boolean>> {
    override suspend fun emit(value: Triple<Int, Int, Boolean>) {
        val firstIndex = value.first
        val firstOffset = value.second
        val isScrolling = value.third
        // Example with topEpsilonPx 8: index 0 at offset 5 counts as near the top, while offset 12
        // or index 1 does not.
        val nearTop = firstIndex == 0 && firstOffset.toFloat() <= topEpsilonPx
        if (!isScrolling && nearTop) {
            topChromeMinimized.value = false
        }
    }
}
