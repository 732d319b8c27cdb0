/*
 * Holds one toolbar entry's id, label, icon and event, all as required strings.
 */
package com.cyrorio.liketoknowit.bukimi

data class BukimiToolbarItem(
    val id: String,
    val label: String,
    val icon: String,
    val event: String
)
