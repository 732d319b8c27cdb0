/*
 * Shows a peer's consumer profile by building a ConsumerProfileTabVM from the publisher in
 * publisherState and rendering it with ConsumerProfileScreen.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileScreen
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileSurfaceKind
import com.cyrorio.liketoknowit.compose.consumerprofile.ConsumerProfileTabVM
import com.cyrorio.liketoknowit.publishers.model.Publisher

@Composable
fun ShowPeerConsumerProfileScreen(publisherState: MutableState<Publisher>) {
    val owner = LocalLifecycleOwner.current
    // Keyed on the profile id, the VM survives recomposition and is rebuilt only for a new id. A
    // new publisher with the same id keeps the old VM.
    val peerVM: ConsumerProfileTabVM = remember(publisherState.value.profile.id) {
        ConsumerProfileTabVM(
            owner = owner,
            surfaceKind = ConsumerProfileSurfaceKind.PeerFromDiscoverFollowedBy,
            peerPublisherForSurface = publisherState.value,
        )
    }
    ConsumerProfileScreen(vm = peerVM)
}
