/*
 * Shows a bell icon button whose image, content description and tracking tag follow the profile's
 * subscribed state, read as Compose state from its flow. Both branches call the same
 * subscribeButtonClick, which opens the shared subscribe modal rather than toggling the
 * subscription here.
 */
package com.cyrorio.liketoknowit.compose.subscribebutton

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.subscribebutton.viewmodels.SubscribeButtonVM
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

@Composable
fun SubscribeButtonComposable(state:SubscribeButtonVM){
    // Collection is lifecycle-aware, so the flow is only collected while the lifecycle is at least
    // STARTED, and each emission recomposes the button.
    val isSubscribe by state.profile.subscribedFlow.isSubscribed.collectAsStateWithLifecycle()
    if(isSubscribe) {
        // A subscribed profile gets the solid bell, and the unsubscribe tracking tag separates
        // these taps from subscribe taps.
        IconButton(onClick = { state.subscribeButtonClick() }, modifier = Modifier.UiTracking("notifcation_subscription_unsubscribe")) {
            Image(
                painterResource(R.drawable.notification_bell_solid),
                "Un-Subscribe",
                modifier = Modifier.size(24.dp)
            )
        }
    } else {
        // A profile that is not subscribed gets the bell-plus icon and the subscribe tracking tag.
        IconButton(onClick = { state.subscribeButtonClick() }, modifier = Modifier.UiTracking("notifcation_subscription_subscribe")){
            Image(
                painterResource(R.drawable.ic_notification_bell_plus),
                "Subscribe",
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
