/*
 * Keeps a Fragment's saved state in Compose state, starting as null until something stores it.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.fragment.app.Fragment

class LocalFragmentState(
    internal var state: MutableState<Fragment.SavedState?> = mutableStateOf(null)
)
