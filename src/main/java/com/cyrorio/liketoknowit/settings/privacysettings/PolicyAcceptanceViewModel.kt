/*
 * Offers two ways to read the acceptance: into the shared result LiveData, or once through a
 * callback with a local fallback. acceptPolicy writes the acceptance on the device first, then
 * sends it to the server. Both callback paths observe the repository's LiveData with the activity
 * and remove the observer after the first value, so each callback runs at most once.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.utilities.MainThreadMediatorLiveData
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The GDPR policy consent of an EU user: asks the server whether the user has accepted the
 * policies (Splash) and records the acceptance (AuthActivity's consent step). An acceptance given
 * on this device counts also when the server can't be reached.
 */
class PolicyAcceptanceViewModel : ViewModel(), KoinComponent {

    private val policyAcceptanceRepository: PolicyAcceptanceRepository by inject()

    /**
     * Tied to viewModelScope, so it stops with the view model. Every call to getPolicyAcceptance
     * adds a new one-shot source to it.
     */
    private val _result = MainThreadMediatorLiveData<ApiResponse<PolicyAcceptance>>(viewModelScope)
    val result: LiveData<ApiResponse<PolicyAcceptance>> get() = _result

    /** Loads the acceptance into [result]. */
    fun getPolicyAcceptance() {
        val source = policyAcceptanceRepository.policyAcceptance(viewModelScope)
        _result.addSource(source) {
            _result.removeSource(source)
            _result.postValue(it)
        }
    }

    /**
     * Tells [callback] the user's acceptance once: the server's answer, else the one recorded on
     * this device, else null.
     */
    fun getPolicyAcceptance(activity: AppCompatActivity, callback: (PolicyAcceptance?) -> Unit) {
        val source = policyAcceptanceRepository.policyAcceptance(activity.lifecycleScope)
        source.observe(activity) { response ->
            source.removeObservers(activity)
            // Server data counts only with a successful response. An error, a null response or a
            // missing body falls back to the record on this device.
            val fromServer = response?.data?.takeIf { response.isSuccessful }
            callback(fromServer ?: localAcceptance(activity))
        }
    }

    /** Records the acceptance on this device and on the server, then calls [callback]. */
    fun acceptPolicy(activity: AppCompatActivity, callback: () -> Unit) {
        // The local record and the user flag are saved before the request, so the acceptance holds
        // even when the request fails.
        PolicyAcceptanceLocalHelper.acceptPolicy(activity)
        User.currentUser?.let { user ->
            user.hasAcceptedPolicies = true
            user.save()
        }
        val source = policyAcceptanceRepository.updatePolicyAcceptance()
        source.observe(activity) {
            source.removeObservers(activity)
            // Runs on any response, errors included, so the flow goes on whether or not the server
            // recorded the acceptance.
            callback()
        }
    }

    private fun localAcceptance(activity: AppCompatActivity): PolicyAcceptance? =
        if (PolicyAcceptanceLocalHelper.havePoliciesBeenAccepted(activity)) {
            // Rebuilt with all three policies signed, the same shape the repository sends.
            PolicyAcceptance(SignedPolicies(cookiePolicy = true, privacyPolicy = true, termsOfService = true))
        } else {
            null
        }
}
