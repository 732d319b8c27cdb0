/*
 * Serves as an AndroidView factory: each call builds a FragmentContainerView with the fixed id and
 * stores it in container for later fragment transactions.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentContainerView

internal class FragmentContainerViewFactory(private val containerId: Int) : (Context) -> View {
    var container: FragmentContainerView? = null

    override fun invoke(context: Context): FragmentContainerView {
        return FragmentContainerView(context).apply {
            id = containerId
            container = this
        }
    }
}
