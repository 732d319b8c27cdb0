/*
 * Holds a loading animation until two events have both happened: a 2500 ms timer posted in
 * onViewCreated and a call to notifyApiCallComplete. Each event sets its own volatile flag inside
 * a lock on the class object, then checks the other's flag, so whichever comes second calls leave,
 * which asks the delegate for the next fragment. onDestroyView cancels the pending timer, and
 * newInstance reuses one cached fragment until onDestroy clears it.
 */
package com.cyrorio.liketoknowit.onboarding

import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View

import com.airbnb.lottie.LottieAnimationView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.BaseFragment
import com.cyrorio.liketoknowit.app.ViewTracking
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingFragmentDelegate
import com.cyrorio.liketoknowit.onboarding.delegates.OnboardingShowNextFragmentDelegate

import timber.log.Timber

class OnboardingTransitionFragment : BaseFragment(), OnboardingFragmentDelegate {
    override val trackingName = "page-onboarding-transition"
    override val layoutResourceId = R.layout.fragment_onboarding_transition
    private lateinit var mOnboardingShowNextFragmentDelegate : OnboardingShowNextFragmentDelegate
    /**
     * Read only by the elapsed-time debug logs.
     */
    @Volatile var startTime: Long = 0
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    val handler = Handler()
    val r = Runnable { animComplete() }
    @Volatile private var timerComplete = false
    @Volatile private var apiResponseRecieved = false

    companion object {
        private var instance: OnboardingTransitionFragment? = null

        fun newInstance(): OnboardingTransitionFragment {
            if (instance == null) instance = OnboardingTransitionFragment()
            return instance!!
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The flags are reset each time the view is created, so a reused instance waits for both
        // events again.
        timerComplete = false
        apiResponseRecieved = false
        startTime = SystemClock.elapsedRealtime()
        handler.postDelayed(r, 2500)
        ViewTracking.setCurrentView(trackingName)
    }

    private fun animComplete() {
        Timber.d("onboard: timer complete after %d", SystemClock.elapsedRealtime() - startTime)
        // Example: if the API finishes at 800 ms, it only sets its flag, and the timer at 2500 ms
        // sees that flag and leaves. If the API finishes at 4000 ms instead, the timer only sets
        // its flag and notifyApiCallComplete leaves.
        synchronized(OnboardingTransitionFragment::class) {
            timerComplete = true
            if (apiResponseRecieved) leave()
        }
    }

    override fun notifyApiCallComplete() {
        Timber.d("onboard: API complete after %d", SystemClock.elapsedRealtime() - startTime)
        synchronized(OnboardingTransitionFragment::class) {
            apiResponseRecieved = true
            if (timerComplete) leave()
        }
    }

    private fun leave() {
        Timber.d("onboard: leaving after %d", SystemClock.elapsedRealtime() - startTime)
        mOnboardingShowNextFragmentDelegate.showNextFragment()
    }

    override fun onStart() {
        super.onStart()
        view!!.findViewById<LottieAnimationView>(R.id.transition_anim).setAnimation("onboard_loading_anim.json");
        view!!.findViewById<LottieAnimationView>(R.id.transition_anim).playAnimation();
    }

    override fun setDelegates(delegate: OnboardingShowNextFragmentDelegate) {
        mOnboardingShowNextFragmentDelegate = delegate
    }

    override fun onDestroyView() {
        // Without this, the timer runnable could still call leave after the view is gone.
        handler.removeCallbacks(r)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }
}
