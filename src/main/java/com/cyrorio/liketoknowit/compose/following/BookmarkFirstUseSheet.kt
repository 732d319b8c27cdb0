/*
 * Shows a full-height modal bottom sheet introducing bookmarks, with a close button, a bookmark
 * icon, a title, body text and two buttons stacked in one centered column. The composable keeps no
 * visibility state of its own: the sheet stays on screen while it is in composition, so the caller
 * has to remove it when onDismiss runs. onDismiss is reached from the close button, from the
 * sheet's own dismiss request, and after either button's action.
 */
package com.cyrorio.liketoknowit.compose.following

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonShape
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

private const val PREF_HAS_SHOWN_BOOKMARK_FIRST_USE = "has_shown_bookmark_first_use"

/**
 * One-time hint sheet with a close button and two CTAs: view profile or update settings.
 * Each CTA runs its action and then dismisses the sheet.
 */
@Composable
fun BookmarkFirstUseSheet(
  onViewProfile: () -> Unit,
  onUpdateSettings: () -> Unit,
  onDismiss: () -> Unit,
) {
  // Skipping the partially expanded state means the sheet opens straight to full height, with no
  // half-height stop in between.
  val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

  // The sheet calls onDismissRequest when it is swiped down, when the scrim is tapped or on back
  // press.
  ModalBottomSheet(
    onDismissRequest = onDismiss,
    containerColor = Color.White,
    sheetState = sheetState,
    modifier = Modifier.UiTracking("bookmark_first_use_sheet"),
  ) {
    // navigationBarsPadding keeps the bottom button above the system navigation bar.
    Column(
      modifier = Modifier
        .fillMaxWidth()
        .navigationBarsPadding()
        .padding(horizontal = 24.dp)
        .padding(top = 12.dp, bottom = 24.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      // Aligning to End overrides the Column's centering for this button only. It dismisses
      // without running either action.
      IconButton(
        onClick = onDismiss,
        modifier = Modifier.align(Alignment.End),
      ) {
        Icon(
          imageVector = Icons.Outlined.Close,
          contentDescription = null,
          tint = Color.Black,
        )
      }
      Spacer(modifier = Modifier.height(8.dp))
      Icon(
        painter = painterResource(R.drawable.ic_bookmark_solid_vector),
        contentDescription = null,
        tint = Color.Black,
        modifier = Modifier.size(48.dp),
      )
      Spacer(modifier = Modifier.height(20.dp))
      Text(
        text = stringResource(R.string.bookmark_first_use_title),
        style = ltkThemeTypography.titleLarge.copy(fontSize = 20.sp, fontWeight = FontWeight.Bold),
        textAlign = TextAlign.Center,
      )
      Spacer(modifier = Modifier.height(8.dp))
      Text(
        text = stringResource(R.string.bookmark_first_use_body),
        style = ltkThemeTypography.bodyMedium.copy(color = Color.Gray, fontSize = 14.sp),
        textAlign = TextAlign.Center,
      )
      Spacer(modifier = Modifier.height(24.dp))
      // The combined handler is remembered with both callbacks as keys, so a new lambda is built
      // only when either callback changes.
      LTKButton(
        text = stringResource(R.string.bookmark_first_use_view_profile),
        onClick = remember(onViewProfile, onDismiss) { { onViewProfile(); onDismiss() } },
        style = LTKButtonStyle.Primary,
        size = LTKButtonSize.Medium,
        shape = LTKButtonShape.Pill,
        modifier = Modifier.fillMaxWidth(),
      )
      Spacer(modifier = Modifier.height(8.dp))
      // No fillMaxWidth here, so this lower-emphasis text button takes its own width and is
      // centered by the Column.
      LTKButton(
        text = stringResource(R.string.bookmark_first_use_update_settings),
        onClick = remember(onUpdateSettings, onDismiss) { { onUpdateSettings(); onDismiss() } },
        style = LTKButtonStyle.Text,
      )
    }
  }
}
