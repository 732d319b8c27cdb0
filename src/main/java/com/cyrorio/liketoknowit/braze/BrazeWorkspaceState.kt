package com.cyrorio.liketoknowit.braze

/**
 * Workspace state for the Braze SDK.
 */
sealed class BrazeWorkspaceState {
    data object Uninitialized : BrazeWorkspaceState()

    /**
     * Ready carries which workspace the SDK is currently bound to.
     */
    data class Ready(val workspace: BrazeWorkspace) : BrazeWorkspaceState()

    /**
     * Neither workspace is usable while a swap is in progress.
     */
    data object Swapping : BrazeWorkspaceState()
}
