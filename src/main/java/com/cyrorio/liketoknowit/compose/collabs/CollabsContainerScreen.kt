/*
 * Builds the collabs screen by wrapping CollabsScreen with a title row and a white container
 * color. The title row holds a clickable title that asks the view model to scroll to the top,
 * followed by a refresh icon that resets the collab reveal state and reloads the view model's web
 * view. Navigation events raised by CollabsScreen go to CollabsBukimiNavigationEventHandler
 * together with the view model and the current Android context.
 */
package com.cyrorio.liketoknowit.compose.collabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.bukimi.BukimiNavigationEvent
import com.cyrorio.liketoknowit.compose.collabs.viewmodels.CollabsScreenVM
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize

@Composable
fun CollabsContainerScreen(state: CollabsScreenVM) {
    // The context is read here because LocalContext.current is only readable during composition;
    // the local handler captures it for events that arrive later.
    val context = LocalContext.current

    fun handleNavigationEvent(event: BukimiNavigationEvent) {
        // Every navigation event from this screen is handled with the config titled "Collabs";
        // the screen shows no back button.
        CollabsBukimiNavigationEventHandler.handle(event,  state, context, CollabsBukimiNavigationConfig("Collabs"))
    }

    CollabsScreen(
        state = state,
        onNavEvent = ::handleNavigationEvent,
        title = {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                Title {
                    // An empty trailing lambda is passed, so tapping the title does nothing beyond
                    // scrollToTop.
                    state.scrollToTop {}
                }
                RefreshIcon(state)
            }
        },
        containerColor = RunwayColors.baseWhite,
    )
}

@Composable
private fun RefreshIcon(state: CollabsScreenVM) {
    // The start padding keeps the icon 20dp away from the title text in the row.
    Box(modifier = Modifier.padding(start = 20.dp)) {
        // The reveal state is reset before the reload, and webView.value is read at click time, so
        // the current WebView is reloaded, not one captured at composition.
        Icon(
            Icons.Default.Refresh, "Refresh", modifier = Modifier.clickable(onClick = {
                state.resetCollabsReveal()
                state.webView.value.reload()
            }))
    }
}

@Composable
private fun Title(onClick: () -> Unit) {

    val title = stringResource(R.string.collabs)
    val regularTitleMediumTypography = ltkThemeTypography.titleMedium
        .mergeFontFamily(boldFontFamily)
        .mergeFontSize(defaultTitleSize)
        .mergeColor(TextColors.stronger)
    // Because wrapContentSize comes before clickable, the tap target is the measured text, not the
    // whole row.
    Text(
        text = title,
        modifier = Modifier.wrapContentSize(Alignment.CenterStart).clickable(onClick = onClick),
        textAlign = TextAlign.Center,
        style = regularTitleMediumTypography,
    )
}
