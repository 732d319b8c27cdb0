package com.cyrorio.liketoknowit.wishcollection.delegates

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

/**
 * Hands a view holder or view model the lifecycle of the screen it works for. A fragment only
 * has to say which fragment it is; the owners and the activity follow from it.
 */
interface LifeCycleDelegate {

    val lifeCycleFragment: Fragment
        get() = throw IllegalStateException("${javaClass.simpleName} has no fragment")

    val lifeCycleActivity: FragmentActivity
        get() = lifeCycleFragment.requireActivity()

    val lifeCycleOwner: LifecycleOwner
        get() = lifeCycleFragment

    /** The fragment's view lifecycle while it has a view, else the fragment itself. */
    val viewLifeCycleOwner: LifecycleOwner
        get() = lifeCycleFragment.let { if (it.view == null) it else it.viewLifecycleOwner }

    val viewOrLifeCycleOwner: LifecycleOwner
        get() = viewLifeCycleOwner
}
