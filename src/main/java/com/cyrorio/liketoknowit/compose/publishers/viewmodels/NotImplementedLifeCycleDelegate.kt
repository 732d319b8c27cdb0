package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.cyrorio.liketoknowit.wishcollection.delegates.LifeCycleDelegate

// Placeholder delegate: every accessor throws.
class NotImplementedLifeCycleDelegate internal constructor() : LifeCycleDelegate {
    /**
     * Any read of these properties throws IllegalStateException, so this is only usable where no
     * lifecycle is ever requested.
     */
    override val viewOrLifeCycleOwner: LifecycleOwner
        get() = error("Not implemented")
    override val lifeCycleOwner: LifecycleOwner
        get() = error("Not implemented")
    override val lifeCycleFragment: Fragment
        get() = error("Not implemented")
    override val lifeCycleActivity: FragmentActivity
        get() = error("Not implemented")
}
