/*
 * Shows two switches that make the user's saved posts and saved products public or private. The
 * screen reads both settings from SavedVisibilityHelper when it enters composition and keeps them
 * as local state. On each toggle it updates that state and writes the new value back through the
 * helper. VisibilityRow holds no state: it draws the label, a subtitle for the current choice and
 * a Switch, and hands the new value to its caller.
 */
package com.cyrorio.liketoknowit.settings.privacysettings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.following.SavedVisibilityHelper
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography

/**
 * Whether the user's saved posts and saved products are public or only for the user, the same
 * choice the saved-visibility sheet offers (SavedVisibilityHelper keeps it).
 */
@Composable
fun SavedContentVisibilityScreen(onBack: () -> Unit) {
    // Read once, when the screen enters composition; a change made elsewhere through the helper is
    // not picked up while the screen stays shown.
    var savedPostsPublic by remember { mutableStateOf(SavedVisibilityHelper.isSavedPostsPublic()) }
    var savedProductsPublic by remember { mutableStateOf(SavedVisibilityHelper.isSavedProductsPublic()) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .statusBarsPadding()
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) {
                Icon(
                    painter = painterResource(R.drawable.ic_main_nav_back_arrow_vector),
                    contentDescription = null
                )
            }
            Text(
                text = stringResource(R.string.saved_content_visibility),
                style = ltkThemeTypography.titleMedium
            )
        }
        VisibilityRow(stringResource(R.string.saved_posts), savedPostsPublic) {
            // The Switch is driven by this state, so without this assignment it would snap back to
            // its old position even though the new value was saved.
            savedPostsPublic = it
            SavedVisibilityHelper.setSavedPostsPublic(it)
        }
        HorizontalDivider()
        VisibilityRow(stringResource(R.string.saved_products), savedProductsPublic) {
            savedProductsPublic = it
            SavedVisibilityHelper.setSavedProductsPublic(it)
        }
    }
}

@Composable
private fun VisibilityRow(label: String, isPublic: Boolean, onToggle: (Boolean) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1 lets the text take all the free width, which pushes the Switch to the end of
        // the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = label, style = ltkThemeTypography.bodyLarge)
            Text(
                text = stringResource(if (isPublic) R.string.public_label else R.string.only_me),
                style = ltkThemeTypography.bodySmall
            )
        }
        Switch(checked = isPublic, onCheckedChange = onToggle)
    }
}
