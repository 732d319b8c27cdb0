/*
 * Returns the fragment it was built with on every invoke, serving as a Fragment-producing
 * function.
 */
package com.cyrorio.liketoknowit.productcard

import androidx.fragment.app.Fragment
import kotlin.jvm.functions.Function0

private class ViewModelsFragmentProvider(private val fragment: Fragment) : Function0<Fragment> {
    override fun invoke(): Fragment {
        return fragment
    }
}
