/*
 * Enumerates the two Braze workspaces a Ready state can name.
 */
package com.cyrorio.liketoknowit.braze

enum class BrazeWorkspace {
    Consumer,
    Creator,
}
