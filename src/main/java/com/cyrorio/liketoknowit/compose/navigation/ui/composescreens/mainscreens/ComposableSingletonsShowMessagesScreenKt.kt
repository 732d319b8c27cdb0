/*
 * Holds the composable lambdas that the Messages screen passes into its toolbar: a styled title, a
 * toolbar icon and a back icon. Each is a field of a singleton object, so it is built once and
 * every caller reuses the same lambda instance.
 */
package com.cyrorio.liketoknowit.compose.navigation.ui.composescreens.mainscreens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.collabs.CollabsBackIcon
import com.cyrorio.liketoknowit.compose.collabs.CollabsToolbarIcon
import com.cyrorio.liketoknowit.compose.theme.boldFontFamily
import com.cyrorio.liketoknowit.compose.theme.defaultTitleSize
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontSize

// Composable lambdas shared by the Messages screen toolbar.
internal object ComposableSingletonsShowMessagesScreenKt {
  /**
   * The text fills the row, but wrapContentSize(CenterStart) shrinks it to its content and pins it
   * to the start edge, so TextAlign.Center only centres lines within that width. The style layers
   * the bold font family, then the title size, then the stronger text colour over titleMedium.
   */
  @JvmField
  val messagesTitle: @Composable () -> Unit = {
      Text(text = "Messages", modifier = Modifier
        .fillMaxWidth()
        .wrapContentSize(Alignment.CenterStart), textAlign = TextAlign.Center, style = mergeColor(
        mergeFontSize(mergeFontFamily(ltkThemeTypography.titleMedium, boldFontFamily), defaultTitleSize), TextColors.stronger)
      )
  }

  /**
   * The caller supplies the icon and label, and the fixed string "Messages" is added as the third
   * argument to every icon built here.
   */
  @JvmField
  val messagesToolbarIcon: @Composable (String, String) -> Unit = { icon, label ->
    CollabsToolbarIcon(icon, label, "Messages")
  }

  /**
   * Wraps CollabsBackIcon so the toolbar can take it as a slot like the other fields.
   */
  @JvmField
  val backIcon: @Composable () -> Unit = {
      CollabsBackIcon()
  }
}
