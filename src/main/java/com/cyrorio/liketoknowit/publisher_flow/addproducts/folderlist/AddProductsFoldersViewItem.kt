/*
 * Holds an icon resource, a title and a no-argument action to run.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.folderlist

class AddProductsFoldersViewItem(
    val iconRes: Int,
    val title: String,
    val run: Function0<Unit>
)
