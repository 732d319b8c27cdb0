/*
 * Fetches the user info string from a new User API instance.
 */
package com.cyrorio.liketoknowit.compose.consumerprofile

import api.user.User

internal suspend fun fetchUserInfo(): String = User().getUserInfo()
