/*
 * Hosts a Compose UI inside an XML layout: the view draws FollowShareMenuButtonsComposable under
 * LtkTheme using the ProfileVM in xmlViewState, then runs xmlViewSideEffect after each
 * composition.
 */
package com.cyrorio.liketoknowit.compose.followandmenubutton.xmlviews

import android.content.Context
import android.util.AttributeSet

import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.AbstractComposeView

import com.cyrorio.liketoknowit.compose.followandmenubutton.FollowShareMenuButtonsComposable
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme

import java.util.UUID

class FollowShareMenuButtonsXmlView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AbstractComposeView(context, attrs, defStyle), IXmlComposeView<ProfileVM> {
    /**
     * Each view instance gets its own ProfileVM keyed by a fresh random UUID string. This is a
     * plain var, not Compose state, so replacing it does not by itself cause a recomposition.
     */
    override var xmlViewState: ProfileVM = ProfileVM(UUID.randomUUID().toString())
    override val xmlViewSideEffect: () -> Unit = {}

    @Composable
    override fun Content(){
        LtkTheme{ FollowShareMenuButtonsComposable(xmlViewState) }

        // SideEffect runs after every successful composition, so the hook fires on first display
        // and again on each recomposition.
        SideEffect {
            xmlViewSideEffect.invoke()
        }
    }
}
