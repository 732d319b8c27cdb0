package com.cyrorio.liketoknowit.account

/**
 * Keeps a local mark of whether a username has been saved for a user.
 */
interface UsernameLocalMark {

    /**
     * Returns `true` if there is a mark for given [userId].
     */
    fun hasSavedUsername(userId: String): Boolean

    /**
     * Marks that there is a username associated with [userId].
     */
    fun markHasSavedUsername(userId: String)
}
