/*
 * Wraps the profile Compose UI in an Android View so it can be placed in XML layouts. The view
 * starts with a ProfileVM seeded by a random UUID string and exposes it as xmlViewState. Content
 * copies that model into remembered state, renders ProfileComposable with it, and runs
 * xmlViewSideEffect after every successful composition.
 */
package com.cyrorio.liketoknowit.compose.profile.xmlviews

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.AbstractComposeView
import com.cyrorio.liketoknowit.compose.interfaces.IXmlComposeView
import com.cyrorio.liketoknowit.compose.profile.ProfileComposable
import com.cyrorio.liketoknowit.compose.profile.viewmodels.ProfileVM
import java.util.UUID
import timber.log.Timber

class ProfileXmlView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
): AbstractComposeView(context, attrs, defStyle), IXmlComposeView<ProfileVM> {

    override var xmlViewState = ProfileVM(UUID.randomUUID().toString())
    override val xmlViewSideEffect: () -> Unit = {}

    @Composable
    override fun Content() {

        // Keyed on Unit, so the debug log fires once each time this content enters composition,
        // not on recompositions.
        LaunchedEffect(Unit) {
            Timber.d("composition: ProfileXmlView for ${xmlViewState.followButtonVM.publisher.value.profile.displayName}")
        }

        // remember has no key, so only the xmlViewState present at first composition is captured;
        // a later reassignment is not picked up by this composition.
        val state = remember { mutableStateOf(xmlViewState) }
        ProfileComposable(state)

        SideEffect {
            xmlViewSideEffect()
        }
    }

}
