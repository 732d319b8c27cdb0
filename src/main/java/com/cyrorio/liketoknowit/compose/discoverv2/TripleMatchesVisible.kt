/*
 * Returns true only when both visible indices are above zero and the total item count is zero.
 */
package com.cyrorio.liketoknowit.compose.discoverv2

private fun tripleMatchesVisible(triple: Triple<Int, Int, Int>): Boolean {
    val (firstVisible, lastVisible, layoutInfoTotalItemsCount) = triple
    return firstVisible > 0 && lastVisible > 0 && layoutInfoTotalItemsCount == 0
}
