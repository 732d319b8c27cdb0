/*
 * Only when the user info holds a User does this clear the stored onboarding liked and followed
 * records and start the follow and like requests. Both sets of requests share one countdown sized
 * to the two lists combined, for example 2 follows and 3 likes give 5. Otherwise runWhenDone is
 * never called here.
 */
package com.cyrorio.liketoknowit

import com.cyrorio.liketoknowit.account.User
import com.cyrorio.liketoknowit.api.ApiResponse
import com.cyrorio.liketoknowit.app.AppConfig
import com.cyrorio.liketoknowit.wishcollection.api.CountDownToRunWithTimeout

fun saveOnboardingInfo(userInfo: ApiResponse<*>?, runWhenDone: () -> Unit) {
    (userInfo?.data as? User)?.let { _ ->
        AuthActivity.getOnboardingData().also { (profilesToFollow, profilesToLike) ->
            AppConfig.resetOnboardingLiked()
            AppConfig.resetOnboardingFollowed()

            // runWhenDone fires once every follow and like request has counted down
            CountDownToRunWithTimeout(
                profilesToFollow.size + profilesToLike.size,
            ) {
                runWhenDone.invoke()
            }.apply {
                AuthActivity.autoFollow(profilesToFollow, this)
                AuthActivity.autoLike(profilesToLike, this)
            }
        }
    }
}
