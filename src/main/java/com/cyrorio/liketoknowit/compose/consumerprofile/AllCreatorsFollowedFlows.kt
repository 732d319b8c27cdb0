/*
 * Builds a null-filled Boolean array with one slot per held flow, ready to hold each flow's latest
 * value.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import kotlinx.coroutines.flow.Flow

private class AllCreatorsFollowedFlows(
    private val flows: Array<Flow<Boolean>>,
) : () -> Array<Boolean?> {
    override fun invoke(): Array<Boolean?> = arrayOfNulls<Boolean>(flows.size)
}
