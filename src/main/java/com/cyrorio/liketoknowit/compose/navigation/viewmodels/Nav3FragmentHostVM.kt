/*
 * Holds what the compose navigation needs to host a fragment: the class and arguments to build it,
 * the tab it belongs to, a callback for when it is created, and handles to the fragment, its
 * manager and a container factory, set once the fragment exists.
 */
package com.cyrorio.liketoknowit.compose.navigation.viewmodels

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen
import com.cyrorio.liketoknowit.compose.navigation.ui.FragmentContainerViewFactory
import com.cyrorio.liketoknowit.compose.navigation.ui.LocalFragmentState
import java.lang.ref.WeakReference

/**
 * State of a fragment shown inside the compose navigation: the fragment class and arguments to
 * create, and once LocalAndroidFragment has made it, the fragment, its manager and its container,
 * so the next composition re-attaches it instead of creating another.
 */
class Nav3FragmentHostVM(
    val clazz: Class<*>,
    val arguments: Bundle? = null,
) {
    /**
     * Feed until a caller sets the tab that owns the fragment.
     */
    var tabScreen: TabScreen = TabScreen.Feed
    /**
     * Does nothing by default, so it can be called before anyone sets it.
     */
    var onFragmentCreated: (Fragment, LtkNavKey) -> Unit = { _, _ -> }

    /** The fragment's saved state, kept while the fragment is away. */
    val fragmentState: LocalFragmentState = LocalFragmentState()

    /**
     * Weak, so this VM does not keep the fragment or its manager alive; get() returns null once
     * they are collected, and callers have to check for that.
     */
    var fragment: WeakReference<Fragment> = WeakReference(null)
    var fragmentManager: WeakReference<FragmentManager> = WeakReference(null)
    /**
     * Held strongly, unlike the fragment handles, and only code in this module can set it.
     */
    internal var containerFactory: FragmentContainerViewFactory? = null

    /**
     * The JvmName keeps this method apart from the setter that Kotlin generates for the fragment
     * property, which would also be called setFragment with the same parameter.
     */
    @JvmName("updateFragment")
    fun setFragment(fragment: WeakReference<Fragment>) {
        this.fragment = fragment
    }

    @JvmName("updateFragmentManager")
    fun setFragmentManager(fragmentManager: WeakReference<FragmentManager>) {
        this.fragmentManager = fragmentManager
    }

    @JvmName("updateContainerFactory")
    internal fun setContainerFactory(factory: FragmentContainerViewFactory) {
        containerFactory = factory
    }
}
