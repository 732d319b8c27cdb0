/*
 * Shows the activity center tab with the ActivityDataVM from its tab state, or with a local one.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.cyrorio.liketoknowit.compose.activity.ActivityCenterScreen
import com.cyrorio.liketoknowit.compose.activity.viewmodels.ActivityDataVM
import com.cyrorio.liketoknowit.compose.navigation.navkeys.screens.TabScreen

@Composable
fun ShowActivityCenterScreen() {
    // If the tab state is null or holds another type, a remembered ActivityDataVM is used. It is not
    // written back to the state.
    var dataModel = TabScreen.ActivityCenter.state.value as? ActivityDataVM
    if (dataModel == null) {
        // The remembered view model lasts only while this branch runs. If the tab state later
        // gains one and then loses it again, a new ActivityDataVM is created.
        dataModel = remember { ActivityDataVM() }
    }

    ActivityCenterScreen(state = dataModel)
}
