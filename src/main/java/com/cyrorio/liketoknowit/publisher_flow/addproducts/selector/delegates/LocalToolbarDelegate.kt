/*
 * Exposes a screen's own toolbar, action image and search view, plus calls to recolor the menu
 * item and reset the toolbar.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.selector.delegates

import android.widget.ImageView

import androidx.appcompat.widget.Toolbar

import com.cyrorio.liketoknowit.compose.search.BaseSearchComposableXmlView

interface LocalToolbarDelegate {
    val localToolbar: Toolbar?
    val localActionView: ImageView?
    val localSearchView: BaseSearchComposableXmlView?
    fun setMenuItemColor(isEmpty: Boolean? = null)
    fun resetLocalToolbar()
}
