/*
 * Holds provider name constants; Instagram is the only one, stored as a lowercase string.
 */
package com.cyrorio.liketoknowit.account

object Providers {
    const val INSTAGRAM = "instagram"
}
