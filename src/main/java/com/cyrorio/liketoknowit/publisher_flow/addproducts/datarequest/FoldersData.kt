/*
 * Names the system folders and reorders folder lists so those folders come first.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.datarequest

import com.cyrorio.liketoknowit.publisher_flow.api.response.Folder

object FoldersData {
    val systemFolders = listOf("Published to LIKEtoKNOW.IT", "Uncategorized")
    val cannotDeleteContentsFolders = listOf("Uncategorized")

    fun putSystemFoldersFirst(list: List<Folder>): List<Folder> {
        if (list.isNotEmpty()) {
            val systemFolders = list.filter { systemFolders.contains(it.name) }

            if (systemFolders.isNotEmpty()) {
                // Matching folders keep their own order, e.g. [A, Uncategorized, B] becomes
                // [Uncategorized, A, B].
                return systemFolders + list.minus(systemFolders)
            }
        }

        return list
    }
}
