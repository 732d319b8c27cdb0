/*
 * Opens the match-making screen when a banner selection event arrives, going through the
 * application's current home activity rather than the receiver. The fragment is shown as a
 * composable fragment with empty arguments, and once it is created it is stored on the home
 * activity so other code can reach it.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.compose.navigation.navkeys.base.LtkNavKey
import com.cyrorio.liketoknowit.matchmaking.MatchMakingFragment
import com.cyrorio.liketoknowit.matchmaking.MatchMakingSelectedEvent

object OnMatchMakingBannerSelected {

    fun IHomeActivity.onMatchMakingBannerSelected(event: MatchMakingSelectedEvent) {
        showMatchMakingFragment()
    }

    private fun showMatchMakingFragment() {
        // Does nothing when no home activity is registered.
        RsApplication.appBase.homeActivity?.let { homeActivity ->
            KotlinExtensions.showComposableFragment(
                clazz = MatchMakingFragment::class.java,
                args = Bundle(),
                onFragmentCreated = { fragment: Fragment, _: LtkNavKey ->
                    homeActivity.matchMakingFragment = fragment as MatchMakingFragment
                },
            )
        }
    }
}
