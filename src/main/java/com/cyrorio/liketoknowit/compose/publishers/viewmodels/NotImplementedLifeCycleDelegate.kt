/*
 * Implements LifeCycleDelegate without any real lifecycle behind it: each of the four getters
 * fails at once with an IllegalStateException from error(), so any caller that reaches one fails.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

// Placeholder delegate: every accessor throws.
class NotImplementedLifeCycleDelegate internal constructor() : LifeCycleDelegate {
    /**
     * error() has type Nothing, so each override satisfies its declared return type without
     * producing an object.
     */
    override fun getViewOrLifeCycleOwner(): LifecycleOwner = error("Not implemented")
    override fun getLifeCycleOwner(): LifecycleOwner = error("Not implemented")
    override fun getLifeCycleFragment(): Fragment = error("Not implemented")
    override fun getLifeCycleActivity(): FragmentActivity = error("Not implemented")
}
