package com.cyrorio.liketoknowit.video.viewmodels

/**
 * Identity mapping for muted state; any transform can be swapped in here.
 */
private class MutedValueIdentity {
    /**
     * Returns the given boolean value unchanged.
     */
    suspend operator fun invoke(value: Boolean): Boolean = value
}
