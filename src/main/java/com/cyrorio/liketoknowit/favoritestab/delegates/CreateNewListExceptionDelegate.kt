/*
 * One callback per failure kind: a taken name, a rejected name format, or any other failure.
 */
package com.cyrorio.liketoknowit.favoritestab.delegates

/**
 * Shows why a new list could not be created.
 */
interface CreateNewListExceptionDelegate {
    fun showDuplicateNameException()
    fun showNameFormatException()
    fun showCreateListFailedException()
}
