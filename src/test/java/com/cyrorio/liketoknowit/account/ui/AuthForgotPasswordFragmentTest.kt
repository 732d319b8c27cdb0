/*
 * Checks that a success result of ForgotPasswordViewModel shows exactly one dialog, and that
 * re-creating the fragment's view from the back stack does not show it again.
 */
package com.cyrorio.liketoknowit.account.ui

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cyrorio.liketoknowit.account.ui.viewmodels.ForgotPasswordViewModel
import com.cyrorio.liketoknowit.api.ApiResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The forgotten-password screen, in the manifest's application. */
@RunWith(RobolectricTestRunner::class)
class AuthForgotPasswordFragmentTest {

    @After
    fun tearDown() = stopKoin()

    /** The sent-email alert shows once, not again when the screen comes back from the back stack. */
    @Test
    fun theResetAnswerIsShownOnceWhenTheScreenComesBack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragments = activity.supportFragmentManager
        val screen = AuthForgotPasswordFragment.newInstance(false)
        // commitNow, so the fragment's view and observers exist before the result is set.
        fragments.beginTransaction().add(android.R.id.content, screen).commitNow()

        // The view model is scoped to the fragment, so this is the instance the screen reads.
        ViewModelProvider(screen)[ForgotPasswordViewModel::class.java].result.value = ApiResponse(ApiResponse.Status.SUCCESS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        // Replacing with an empty Fragment on the back stack tears down the screen's view; popping
        // brings it back, and it observes a result that still holds SUCCESS.
        fragments.beginTransaction().replace(android.R.id.content, Fragment()).addToBackStack(null).commit()
        fragments.executePendingTransactions()
        fragments.popBackStackImmediate()
        shadowOf(Looper.getMainLooper()).idle()

        // Shown dialogs accumulate in ShadowDialog, so a replayed result would make this two.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }
}
