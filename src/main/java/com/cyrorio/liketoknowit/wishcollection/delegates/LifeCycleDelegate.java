/*
 * Every default method derives from getLifeCycleFragment, so implementers override that one method
 * or the defaults throw.
 */
package com.cyrorio.liketoknowit.wishcollection.delegates;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

/**
 * Hands a view holder or view model the lifecycle of the screen it works for. A fragment only
 * has to say which fragment it is; the owners and the activity follow from it.
 */
public interface LifeCycleDelegate {

    default Fragment getLifeCycleFragment() {
        throw new IllegalStateException(getClass().getSimpleName() + " has no fragment");
    }

    default FragmentActivity getLifeCycleActivity() {
        // requireActivity throws when the fragment is not attached to an activity.
        return getLifeCycleFragment().requireActivity();
    }

    default LifecycleOwner getLifeCycleOwner() {
        return getLifeCycleFragment();
    }

    /** The fragment's view lifecycle while it has a view, else the fragment itself. */
    default LifecycleOwner getViewLifeCycleOwner() {
        Fragment fragment = getLifeCycleFragment();
        // getView is checked first because getViewLifecycleOwner throws while the fragment has no
        // view.
        return fragment.getView() == null ? fragment : fragment.getViewLifecycleOwner();
    }

    default LifecycleOwner getViewOrLifeCycleOwner() {
        // Goes through getViewLifeCycleOwner, so an override of that method changes this result
        // too.
        return getViewLifeCycleOwner();
    }
}
