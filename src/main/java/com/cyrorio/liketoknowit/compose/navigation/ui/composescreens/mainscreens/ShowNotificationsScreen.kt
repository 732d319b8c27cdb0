/*
 * Shows the notifications screen by passing the caller's ActivityDataVM unchanged to
 * CreatorNotificationCenterScreen, keeping no state here.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.notifications.CreatorNotificationCenterScreen

@Composable
fun ShowNotificationsScreen(state: ActivityDataVM) {
    CreatorNotificationCenterScreen(state = state)
}
