/*
 * Shows an empty agreement dialog and then the disagree dialog over it in one Robolectric
 * activity, wiring in a listener that records which callback fires. Each test clicks one bound
 * button. Logout must dismiss both dialogs, while cancel dismisses only the disagree dialog and
 * leaves the agreement showing.
 */
package com.cyrorio.liketoknowit.account.ui

import android.app.Application
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.cyrorio.liketoknowit.databinding.DisagreeModalBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The policy-disagree dialog, its layout bound through the generated DisagreeModalBinding. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DisagreeConfirmationDialogFragmentTest {

    /**
     * Callback names are recorded in order, so each test can check that exactly one callback
     * fired.
     */
    private val calls = mutableListOf<String>()
    private val listener = object : DisagreeConfirmationDialogFragment.DisagreeListener {
        override fun onLogout() { calls += "logout" }
        override fun onDeleteAccount() { calls += "delete" }
        override fun onDisagreeCancel() { calls += "cancel" }
    }
    private lateinit var activity: FragmentActivity
    private lateinit var binding: DisagreeModalBinding

    @Before
    fun showDialogOverTheAgreement() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val manager = activity.supportFragmentManager
        val agreement = DialogFragment()
        agreement.show(manager, AGREEMENT)
        // Forces the show transaction to finish, so the agreement is attached before it is handed
        // to the disagree dialog.
        manager.executePendingTransactions()
        val dialog = DisagreeConfirmationDialogFragment()
        // The agreement dialog is passed as the delegate's second argument, and the logout test
        // expects it to be dismissed along with the disagree dialog.
        dialog.setDisagreeDelegate(listener, agreement)
        dialog.show(manager, DISAGREE)
        manager.executePendingTransactions()
        // requireView succeeds only because executePendingTransactions has already created the
        // dialog's view.
        binding = DisagreeModalBinding.bind(dialog.requireView())
    }

    @Test
    fun logoutClosesBothDialogsAndLogsOut() {
        binding.logoutButton.performClick()
        // Runs the dismissals posted to the main looper before the fragment manager is queried.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("logout"), calls)
        assertNull(activity.supportFragmentManager.findFragmentByTag(DISAGREE))
        assertNull(activity.supportFragmentManager.findFragmentByTag(AGREEMENT))
    }

    @Test
    fun cancelGoesBackToTheAgreement() {
        binding.cancelButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("cancel"), calls)
        assertNull(activity.supportFragmentManager.findFragmentByTag(DISAGREE))
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(AGREEMENT))
    }

    private companion object {
        const val AGREEMENT = "agreement"
        const val DISAGREE = "disagree"
    }
}
