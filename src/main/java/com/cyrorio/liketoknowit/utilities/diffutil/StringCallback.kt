/*
 * Supplies DiffUtil with the rules for comparing two string lists, using exact equality for
 * identity and a case-insensitive check for contents.
 */
package com.cyrorio.liketoknowit.utilities.diffutil

import androidx.recyclerview.widget.DiffUtil

class StringCallback(internal val oldStrings: List<String>, internal val newStrings: List<String>) :
    DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldStrings.size
    }

    override fun getNewListSize(): Int {
        return newStrings.size
    }

    override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
        // Case matters for identity, so "Red" replaced by "red" is reported as one removal and one
        // insertion.
        return oldStrings[oldPos] == newStrings[newPos]
    }

    override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
        return oldStrings[oldPos].equals(newStrings[newPos], ignoreCase = true)
    }
}
