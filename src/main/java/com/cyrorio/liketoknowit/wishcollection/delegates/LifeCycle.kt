/*
 * Binds LifeCycleDelegate to one fragment; the interface defaults derive the activity and owner
 * from it.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * The lifecycle of a fragment (often a bottom sheet). With its root [view] given, the view's
 * lifecycle is used while the fragment has a view.
 */
class LifeCycle(
    private val fragment: Fragment,
    private val view: View?,
) : LifeCycleDelegate {

    override fun getLifeCycleFragment(): Fragment = fragment

    /**
     * A null view argument makes the fragment the owner even when it has a view, unlike the
     * default.
     */
    override fun getViewLifeCycleOwner(): LifecycleOwner =
        if (view != null && fragment.view != null) fragment.viewLifecycleOwner else fragment
}
