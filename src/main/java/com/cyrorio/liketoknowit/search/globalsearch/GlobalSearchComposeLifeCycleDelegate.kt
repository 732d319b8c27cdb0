package com.cyrorio.liketoknowit.search.globalsearch

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class GlobalSearchComposeLifeCycleDelegate(
    private val lifecycleOwner: LifecycleOwner,
    private val activity: FragmentActivity
) : LifeCycleDelegate {
    override val viewOrLifeCycleOwner: LifecycleOwner
        get() = lifecycleOwner

    override val lifeCycleOwner: LifecycleOwner
        get() = lifecycleOwner

    /**
     * A new, unattached Fragment is returned on each call; it shares no lifecycle with
     * lifecycleOwner.
     */
    override fun getLifeCycleFragment(): Fragment = Fragment()

    override fun getLifeCycleActivity(): FragmentActivity = activity
}
