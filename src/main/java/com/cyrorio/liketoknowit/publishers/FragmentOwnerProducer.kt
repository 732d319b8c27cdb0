/*
 * Wraps a fragment as a producer that always returns that fragment.
 */
package com.cyrorio.liketoknowit.publishers

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(val fragment: Fragment) : Function0<Fragment?> {
    override fun invoke(): Fragment? {
        return fragment
    }
}
