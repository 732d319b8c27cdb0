/*
 * A three-way flag for whether the auth entry page shows, held in AuthEntryVM.showPage.
 */
package com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels

/**
 * Whether the auth entry page shows: TRUE while no user is signed in, FORCE even for a signed-in
 * user (the activity asks for it on start), FALSE while a sign-in it started is being processed.
 */
enum class ShowPageState {
    TRUE,
    FALSE,
    FORCE,
}
