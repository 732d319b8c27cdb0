/*
 * A full-screen white Compose panel with two switches and a close button, drawn only while
 * viewModel.showMenu is true. Each switch writes its new value to PublisherFlowConfig and to the
 * matching view-model state, and the state write is what redraws the switch. Close clears
 * showMenu, so the next composition draws nothing.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.publisher_flow.creatorweb.viewmodels.CreatorWebViewVM
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig

/**
 * Developer menu of the web posting screen: shows the native media button and keeps the publish
 * snackbar open. Shown while the view model's showMenu is set.
 */
@Composable
fun CreatorWebViewDebugMenuComposable(viewModel: CreatorWebViewVM) {
    // Returning early emits no UI; because showMenu is read here, this recomposes when it changes.
    if (!viewModel.showMenu.value) return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Web posting debug menu")
        // The config value and the view-model state are set together, so they stay equal.
        DebugSwitch("Show media button", viewModel.showMediaButton.value) { checked ->
            PublisherFlowConfig.showMediaButton = checked
            viewModel.showMediaButton.value = checked
        }
        DebugSwitch("Indefinite publish snackbar", viewModel.showPublishIndefiniteSnackbar.value) { checked ->
            PublisherFlowConfig.publishIndefiniteSnackbar = checked
            viewModel.showPublishIndefiniteSnackbar.value = checked
        }
        Button(onClick = { viewModel.showMenu.value = false }) {
            Text("Close")
        }
    }
}

@Composable
private fun DebugSwitch(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}
