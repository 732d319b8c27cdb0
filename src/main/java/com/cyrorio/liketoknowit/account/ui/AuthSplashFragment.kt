/*
 * Shows the first auth screen and logs navigation and the start of onboarding when it is created.
 * Its next button asks the delegate given through setAuthDelegate for the next fragment. Taps made
 * before a delegate is set do nothing.
 */
package com.cyrorio.liketoknowit.account.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.api.AmplitudeTrackingManager
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.NavigationType
import com.cyrorio.liketoknowit.app.ViewTracking

class AuthSplashFragment : BaseFragment(), AuthFragmentDelegate {

    private var mAuthShowNextDelegate: AuthShowNextDelegate? = null

    override val trackingName: String? = "main"

    override val layoutResourceId: Int? = R.layout.auth_splash_layout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AmplitudeTrackingManager.trackNavigation(javaClass, NavigationType.PUSHED)
        ViewTracking.setCurrentView(trackingName)
        AmplitudeTrackingManager.onboardAuthStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatButton>(R.id.next_button).setOnClickListener {
            mAuthShowNextDelegate?.showNextFragment()
        }
    }

    override fun setAuthDelegate(delegate: AuthShowNextDelegate) {
        mAuthShowNextDelegate = delegate
    }

    companion object {
        /**
         * Returns the fragment typed as AuthFragmentDelegate, so callers can pass in the delegate
         * that the next button needs.
         */
        fun newInstance(): AuthFragmentDelegate {
            return AuthSplashFragment()
        }
    }
}
