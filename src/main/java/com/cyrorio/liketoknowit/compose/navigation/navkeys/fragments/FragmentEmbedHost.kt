package com.cyrorio.liketoknowit.compose.navigation.navkeys.fragments

import androidx.compose.runtime.MutableState

import com.cyrorio.liketoknowit.compose.navigation.viewmodels.Nav3FragmentHostVM

/**
 * Implemented by nav keys that show a fragment; the mutable state lets the host view model be
 * swapped while the key stays on the back stack.
 */
interface FragmentEmbedHost {
    //  Holds the view model of the host that embeds the fragment.
    val fragmentEmbedNavState: MutableState<Nav3FragmentHostVM>

    //  Whether this host embeds a fragment of the given class.
    fun embedsFragment(clazz: Class<*>): Boolean
}
