/*
 * One callback telling the implementer to discard the data it holds.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates

/**
 * Told to drop the data it holds, for example when the user signs out or a list is reloaded.
 */
interface ClearDataDelegate {
    fun clearData()
}
