/*
 * Adapts a lifecycle owner and an activity to LifeCycleDelegate. Both owner getters return the
 * same owner. The fragment getter builds a new Fragment on every call, and that Fragment is not
 * attached to any host.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner

import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

class GlobalSearchComposeLifeCycleDelegate(
    private val lifecycleOwner: LifecycleOwner,
    private val activity: FragmentActivity
) : LifeCycleDelegate {
    override fun getViewOrLifeCycleOwner(): LifecycleOwner = lifecycleOwner

    override fun getLifeCycleOwner(): LifecycleOwner = lifecycleOwner

    override fun getLifeCycleFragment(): Fragment = Fragment()

    override fun getLifeCycleActivity(): FragmentActivity = activity
}
