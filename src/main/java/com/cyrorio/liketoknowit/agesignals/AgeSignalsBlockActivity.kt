package com.cyrorio.liketoknowit.agesignals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import applicationstorage.debugconfig.ApplicationStorageDebugConfig

import com.cyrorio.liketoknowit.AuthActivity
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.app.BaseActivity
import com.cyrorio.liketoknowit.app.RsApplication

import org.koin.core.context.GlobalContext

/**
 * Full-screen block for a signed-in session; the only way out is signing out through its button.
 */
class AgeSignalsBlockActivity : AppCompatActivity() {

    private var signOutInFlight = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val user = User.getCurrentUser()
        // Without a signed-in user there is nothing to block: clear any stale flags and continue
        // to onboarding.
        if (user == null || !user.isLoggedIn) {
            blocked = false
            signOutInProgress = false
            BaseActivity.startOnboarding(this)
            finish()
            return
        }
        setContentView(R.layout.activity_age_signals_block)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Block back navigation while account policy applies.
                }
            },
        )

        findViewById<TextView>(R.id.age_signals_block_title).setText(R.string.age_signals_blocked_title)
        findViewById<TextView>(R.id.age_signals_block_message).setText(R.string.age_signals_blocked_message)
        val continueButton = findViewById<Button>(R.id.age_signals_block_button)
        continueButton.setText(R.string.age_signals_blocked_button)
        continueButton.isEnabled = true
        continueButton.setOnClickListener {
            // Guards against repeated taps starting several sign-outs while one is already
            // running.
            if (signOutInFlight) {
                return@setOnClickListener
            }
            signOutInFlight = true
            // Set before logOut so markBlocked, show and reassertIfBlocked stay idle during
            // teardown.
            signOutInProgress = true
            continueButton.isEnabled = false
            // Re-enable the button if the user is still signed in after the fallback delay.
            val forceReenable = Runnable {
                if (signOutInFlight) {
                    val u = User.getCurrentUser()
                    if (u != null && u.isLoggedIn) {
                        signOutInFlight = false
                        signOutInProgress = false
                        continueButton.isEnabled = true
                    }
                }
            }
            continueButton.postDelayed(forceReenable, SIGN_OUT_FALLBACK_REENABLE_MS)
            BaseActivity.logOut(
                this,
                backgroundServer = true,
                updateServer = true,
            ) {
                // A still-signed-in user after logOut means sign-out did not take effect, so the
                // button is re-enabled for another try.
                val u = User.getCurrentUser()
                if (u != null && u.isLoggedIn) {
                    signOutInFlight = false
                    signOutInProgress = false
                    continueButton.isEnabled = true
                } else {
                    signOutInFlight = false
                    signOutInProgress = false
                    // Debug overrides are cleared so a forced age-signals status does not block
                    // the next session right away.
                    clearAgeSignalsDebugOverrides()
                    blocked = false
                    // Re-enter the normal onboarding path.
                    BaseActivity.startOnboarding(this)
                }
            }
        }
    }

    companion object {
        /** Delay after which the sign-out button is re-enabled if the user is still signed in. */
        private const val SIGN_OUT_FALLBACK_REENABLE_MS = 7_000L

        /** True while an age-signals block is pending. */
        @Volatile
        var blocked: Boolean = false
            private set

        /** True from sign-out tap until logOut completes; prevents re-adding the block screen mid-flight. */
        @Volatile
        private var signOutInProgress: Boolean = false

        fun markBlocked() {
            if (signOutInProgress) return
            blocked = true
        }

        /**
         * Shows the age-signals block screen, launched from the latest known activity or,
         * if none is known, from [context].
         */
        fun show(context: Context) {
            // A block requested during sign-out is dropped, since the session is about to end.
            if (signOutInProgress) return
            blocked = true
            // Prefer the latest known activity over the given context.
            val target: Context = RsApplication.appBase.latestActivity ?: context
            // SINGLE_TOP and REORDER_TO_FRONT reuse an existing block screen rather than stacking
            // a second copy.
            val intent = Intent(target, AgeSignalsBlockActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
            )
            // Only force a new task when launching from a non-Activity context.
            if (target !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            target.startActivity(intent)
        }

        /**
         * If the user is still signed in and a block is pending, bring the block screen back
         * over any activity that navigated on top of it. Ignored while a sign-out is in flight so
         * the block UI does not fight the teardown.
         */
        fun reassertIfBlocked(activity: Activity) {
            // Does nothing unless a block is pending and no sign-out is running.
            if (signOutInProgress || !blocked) return
            val user = User.getCurrentUser()
            if (user == null || !user.isLoggedIn) {
                // The pending flag is cleared once no user is signed in, so a later session starts
                // unblocked.
                blocked = false
                return
            }
            // Relaunching over itself would loop, and the block screen is never shown over
            // onboarding.
            if (activity is AgeSignalsBlockActivity || activity is AuthActivity) return
            val intent = Intent(activity, AgeSignalsBlockActivity::class.java).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
            )
            activity.startActivity(intent)
        }

        private fun clearAgeSignalsDebugOverrides() {
            // Koin may not be started or may have no debug config bound; either case skips
            // clearing.
            val config = runCatching {
                GlobalContext.get().scopeRegistry.rootScope.getOrNull<ApplicationStorageDebugConfig>()
            }.getOrNull() ?: return
            config.ageSignalsForceEnabled = false
            config.ageSignalsForcedStatus = null
        }
    }
}
