package com.cyrorio.liketoknowit.account.auth0.interfaces

/**
 * Marks an activity during which the token refresh poll stops (RefreshTokensPoll), because it
 * runs the sign-in itself.
 */
interface IDoNotPollAuth0
