/*
 * Returns the fragment passed to its constructor on every invocation.
 */
package com.cyrorio.liketoknowit.ltkviewer

import androidx.fragment.app.Fragment

class ViewModelFragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
