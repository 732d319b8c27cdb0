/*
 * Decides whether a creator-account warning is needed and builds the three warning dialogs. The
 * showCreatorWarning property combines the current user's login state with PublisherFlowConfig
 * flags, logs every input, and returns the result. Callers read it and then open one of the dialog
 * functions. Each dialog passes asConsumer ahead of asCreator to YesNoMaybeDialog and shares its
 * title and left button text. The dialogs differ only in message and right button text.
 */
package com.cyrorio.liketoknowit.compose.auth

import android.annotation.SuppressLint
import android.content.Context

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.account.auth0.helpers.Constants
import com.cyrorio.liketoknowit.publisher_flow.createpost.YesNoMaybeDialog
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig

import timber.log.Timber

/**
 * The getter has no backing field, so the gate is recomputed and logged again on every read.
 */
@get:SuppressLint("TimberArgCount")
val showCreatorWarning get(): Boolean {
    // A null current user counts as logged out.
    val isLoggedIn = User.currentUser?.isLoggedIn() ?: false

    // First case: no session now, but PublisherFlowConfig records an earlier creator login.
    val loggedOutCreatorHistory = !isLoggedIn && (PublisherFlowConfig.hasLoggedInAsCreator)

    // Second case: the user is logged in and flagged as a publisher by the ID token, the publisher
    // is not verified, and the user has not yet been asked this session. A null
    // isVerifiedPublisher counts as unverified.
    val creatorAsConsumerLoggedIn =
        !PublisherFlowConfig.hasBeenAskedThisSessionToLogInAsCreator() &&
        (isLoggedIn && User.currentUser?.isPublisherByIdTokenAuth0 == true && User.currentUser?.isVerifiedPublisher != true)

    // Example: logged in, byIdToken true, isVerifiedPublisher null and not asked this session
    // gives false || true, which is true.
    val result = (loggedOutCreatorHistory || creatorAsConsumerLoggedIn)

    // Only booleans are logged, and lastCreatorEmail is reported as set or not set rather than by
    // value.
    Timber.d(
        "ANDROID-1610 warning gate: result=%s loggedOutCreatorHistory=%s creatorAsConsumerLoggedIn=%s isLoggedIn=%s hasLoggedInAsCreator=%s askedThisSession=%s byIdToken=%s isVerifiedPublisher=%s lastCreatorEmailSet=%s",
        result,
        loggedOutCreatorHistory,
        creatorAsConsumerLoggedIn,
        isLoggedIn,
        PublisherFlowConfig.hasLoggedInAsCreator,
        PublisherFlowConfig.hasBeenAskedThisSessionToLogInAsCreator(),
        User.currentUser?.isPublisherByIdTokenAuth0 == true,
        User.currentUser?.isVerifiedPublisher == true,
        !PublisherFlowConfig.lastCreatorEmail.isNullOrBlank(),
    )

    return result
}

/**
 * Warning for the social sign-in path, shown with the social-auth creator message.
 */
fun showCreatorWarningSSO(context: Context, asCreator: () -> Unit, asConsumer: () -> Unit) {
    YesNoMaybeDialog(
        context,
        asConsumer,
        asCreator,
        title = context.getString(R.string.oops),
        message = Constants.CREATOR_NOT_ABLE_TO_USE_SOCIAL_AUTH,
        leftButtonText = context.getString(R.string.continue_with_no_creator_tools_available),
        rightButtonText = context.getString(R.string.log_back_in_as_a_creator)
    )
}

/**
 * Same dialog as the SSO variant, but with the creator-tools message.
 */
fun showCreatorWarning(context: Context, asCreator: () -> Unit, asConsumer: () -> Unit) {
    YesNoMaybeDialog(
        context,
        asConsumer,
        asCreator,
        title = context.getString(R.string.oops),
        message = Constants.CREATOR_NOT_ABLE_TO_USE_CREATOR_TOOLS,
        leftButtonText = context.getString(R.string.continue_with_no_creator_tools_available),
        rightButtonText = context.getString(R.string.log_back_in_as_a_creator)
    )
}

/**
 * Used when a creator is logged in as a consumer; the right button offers logging out instead of
 * logging back in.
 */
fun showCreatorWarningWhileLoggedIn(context: Context, asCreator: () -> Unit, asConsumer: () -> Unit) {
    YesNoMaybeDialog(
        context,
        asConsumer,
        asCreator,
        title = context.getString(R.string.oops),
        message = Constants.YOU_ARE_A_CREATOR_LOGGED_IN_AS_A_CONSUMER,
        leftButtonText = context.getString(R.string.continue_with_no_creator_tools_available),
        rightButtonText = context.getString(R.string.take_me_to_log_out)
    )
}
