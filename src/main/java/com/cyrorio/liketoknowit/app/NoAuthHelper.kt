/*
 * Decides whether a screen's signed-in-only content gives way to a guest prompt and wires that
 * prompt to the auth activity. isNoAuth reads User.currentUser, shows or hides the given layout,
 * and fills its title, description, search bar and both buttons; each button ends in callAuth,
 * which starts the auth activity by class name with its mode extras.
 */
package com.cyrorio.liketoknowit.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User

/**
 * The "sign in to see this" page of the tabs a guest cannot use, and the way from it to sign-in or
 * sign-up.
 */
object NoAuthHelper {

    /**
     * Started by name, so this needs no compile-time reference to that class; a rename there
     * breaks only at run time.
     */
    private const val AUTH_ACTIVITY = "com.cyrorio.liketoknowit.AuthActivity"

    /**
     * True when no user is signed in. Then [noAuthLayout] shows [title], [description] and the
     * sign-in ([signInText] when given) and sign-up actions; otherwise it is hidden. The search bar
     * of the page shows only on a collections tab ([isCollectionsTab]); with
     * [noQuotesWhenSigningIn] the title is shown without quotation marks.
     */
    fun isNoAuth(
        context: Context?,
        activity: Activity?,
        noAuthLayout: View?,
        title: String?,
        description: String?,
        isCollectionsTab: Boolean,
        noQuotesWhenSigningIn: Boolean,
        signInText: String?,
    ): Boolean {
        // A null user and a user not logged in both count as a guest.
        val isNoAuth = User.currentUser?.isLoggedIn != true
        // Without a layout only the answer is returned, so callers can ask without any view.
        noAuthLayout ?: return isNoAuth
        noAuthLayout.visibility = if (isNoAuth) View.VISIBLE else View.GONE
        if (!isNoAuth) return false
        // Drops straight and curly double quotes, so a title quoted with either kind shows bare.
        noAuthLayout.findViewById<TextView>(R.id.no_auth_title)?.text =
            if (noQuotesWhenSigningIn) title?.replace("\"", "")?.replace("“", "")?.replace("”", "") else title
        noAuthLayout.findViewById<TextView>(R.id.no_auth_description)?.text = description
        noAuthLayout.findViewById<View>(R.id.global_search_toolbar)?.visibility =
            if (isCollectionsTab) View.VISIBLE else View.GONE
        noAuthLayout.findViewById<TextView>(R.id.no_auth_sign_in)?.apply {
            signInText?.let { text = it }
            setOnClickListener { callAuth(context, activity, isLogin = true, hardGate = false, parentalCode = null) }
        }
        noAuthLayout.findViewById<TextView>(R.id.no_auth_sign_up)?.setOnClickListener {
            callAuth(context, activity, isLogin = false, hardGate = false, parentalCode = null)
        }
        return true
    }

    /**
     * Opens sign-in ([isLogin]) or sign-up. With [hardGate] the user cannot go back into the app
     * without signing in: back returns to the start screen. [parentalCode] carries the referring
     * link parameters on to the sign-in screen.
     */
    fun callAuth(context: Context?, activity: Activity?, isLogin: Boolean, hardGate: Boolean, parentalCode: String?) {
        // The activity is preferred as starter; only a plain context gets FLAG_ACTIVITY_NEW_TASK,
        // which starting outside an Activity needs; with neither, nothing starts.
        val starter = activity ?: context ?: return
        val intent = Intent().setClassName(starter, AUTH_ACTIVITY)
            .putExtra("ARG_LOG_IN", isLogin)
            .putExtra("ARG_BACK_PRESSED_GOES_TO_SPLASH", hardGate)
        // REFERRING_PARAMS is put only for a non-null code.
        parentalCode?.let { intent.putExtra("REFERRING_PARAMS", it) }
        if (starter !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        starter.startActivity(intent)
    }
}
