package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import androidx.fragment.app.Fragment

/**
 * A class providing the [Fragment] itself.
 */
@PublishedApi
internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    /**
     * Always returns the same fragment given at construction.
     */
    override fun invoke(): Fragment = fragment
}
