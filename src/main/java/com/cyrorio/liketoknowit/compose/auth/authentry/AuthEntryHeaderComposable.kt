/*
 * Draws the top of the auth entry screen from AuthEntryVM and lays out its sign-up or log-in link
 * row. The header reads the graphic, title, subtitle and composition values each time it composes
 * and skips any that are unset. The link row and the header communicate only through showLink: a
 * tap sets it, and the header's next composition flags a blank screen, clears the flag and runs
 * onClickLinkText. The link row has to be called from inside a Column and takes that Column's
 * scope as an argument.
 */
package com.cyrorio.liketoknowit.compose.auth.authentry

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.italicFontFamily
import com.cyrorio.liketoknowit.compose.theme.ltkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.theme.mergeFontFamily
import com.cyrorio.liketoknowit.compose.theme.mergeFontStyle
import com.cyrorio.liketoknowit.compose.tracking.UiTracking

/**
 * Each block is drawn only when its state value is set, so any mix of graphic, title, subtitle and
 * embedded composition may appear.
 */
@Composable
fun AuthEntryHeaderComposable(
    state: AuthEntryVM,
) {
    // The scope is created here but no code in this function uses it.
    val scope = rememberCoroutineScope()

    // LtkTheme supplies the theme for everything inside it; the showLink check below runs outside
    // the theme, after the header content.
    LtkTheme {
        // The 20 dp top padding sits above whichever block comes first, even when there is no
        // graphic.
        Column(modifier = Modifier.padding(top = 20.dp)) {
            // A resource id of zero or less means no graphic, and painterResource is never called
            // with it.
            if (state.graphic.value > 0) {
                // Size and placement come from the view model's graphicModifier. The tint
                // recolours the drawable to the strong text colour and keeps its transparency, and
                // no content description is read out.
                Image(
                    painter = painterResource(id = state.graphic.value),
                    contentDescription = null /* decorative image */,
                    modifier = state.graphicModifier,
                    alignment = Alignment.Center,
                    colorFilter = ColorFilter.tint(TextColors.stronger)
                )
            }
            // An empty title skips its Box entirely, so its 10 dp top padding leaves no gap.
            if (state.title.value.isNotEmpty()) {

                Box(modifier = Modifier.fillMaxWidth()) {
                    // The Box centres the text as a block, and TextAlign.Center centres each line
                    // when a long title wraps. The style keeps display4's sizes but swaps in
                    // italicFontFamily with an upright FontStyle.
                    Text(
                        text = state.title.value,
                        modifier = Modifier
                            .UiTracking(testTag = "lbl_title")
                            .padding(start = 8.dp, end = 8.dp, top = 10.dp)
                            .align(Alignment.Center),
                        textAlign = TextAlign.Center,
                        style = RunwayTypography.display4
                            .mergeFontFamily(italicFontFamily)
                            .mergeFontStyle(fontStyle = FontStyle.Normal),
                    )
                }
            }
            // Uses the same empty check and layout as the title, with body2 and its own test tag.
            if (state.subtitle.value.isNotEmpty()) {

                Box(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = state.subtitle.value,
                        modifier = Modifier
                            .UiTracking(testTag = "lbl_subtitle")
                            .padding(start = 8.dp, end = 8.dp, top = 10.dp)
                            .align(Alignment.Center),
                        textAlign = TextAlign.Center,
                        style = RunwayTypography.body2
                    )
                }
            }
            // The Box can use align because it sits inside the Column's scope; its other modifiers
            // come from the view model.
            if (state.composition.value != null) {
                Box(
                    modifier = state.compositionModifier.align(Alignment.CenterHorizontally)
                ) {
                    // Read again with a safe call because the value can change between the null
                    // check and this line.
                    state.composition.value?.invoke(Unit)
                }
            }
        }
    }
    // Runs during composition, so it fires on the recomposition after the link sets showLink.
    // Clearing showLink before invoking the callback keeps the next recomposition from invoking it
    // again.
    if (state.showLink.value) {
        // Set before the callback so the screen is already flagged blank while the link action
        // runs.
        state.showBlankScreen.value = true
        state.showLink.value = false
        state.onClickLinkText.invoke()
    }
}


/**
 * Tapping the link only sets showLink. The header composable picks that up and runs
 * onClickLinkText.
 */
@Composable
fun ShowAuthEntrySignUpLogInLink(state: AuthEntryVM, scope: ColumnScope) {
    // The whole row, tracking included, is left out when both texts are empty.
    if (state.nonLinkText.value.isNotEmpty() || state.linkText.value.isNotEmpty()) {
        // align is only defined inside ColumnScope, so the caller's scope is passed in to build
        // this modifier.
        Row(modifier = with(scope) {
            // Puts 10 dp above and below the row and centres it across the Column's width; the
            // tracking tag is added after the scoped part.
            Modifier
                .padding(vertical = 10.dp)
                .align(Alignment.CenterHorizontally)
        }
            .UiTracking(testTag = "view_auth_entry"),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top) {
            // Each text is checked on its own, so a row with only the link shows just the spacer
            // and the link.
            if (state.nonLinkText.value.isNotEmpty()) {
                // The plain text is drawn in the strong text colour and is not clickable.
                Text(
                    text = state.nonLinkText.value,
                    modifier = Modifier.UiTracking(testTag = "lbl_non_link"),
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.bodyMedium.mergeColor(TextColors.stronger)
                )
            }
            // The spacer is always placed, even when one of the two texts is empty.
            Spacer(modifier = Modifier.padding(end = 12.dp))
            if (state.linkText.value.isNotEmpty()) {
                // remember, keyed on state, keeps one click lambda across recompositions and makes
                // a new one only when a different view model is passed.
                Text(
                    text = buildString {
                        // The leading space separates the link from the plain text, and is added
                        // only when that text is shown. For example, "No account?" and "Sign up"
                        // render as "No account?" and " Sign up".
                        if (state.nonLinkText.value.isNotEmpty()) {
                            append(" ")
                        }
                        append(state.linkText.value)
                    },
                    modifier = Modifier
                        .UiTracking(testTag = "lbl_link")
                        .clickable(onClick = remember(state) { { state.showLink.value = true } }),
                    textAlign = TextAlign.Center,
                    style = ltkThemeTypography.bodyMedium.mergeColor(TextColors.Link.default)
                )
            }
        }
    }
}
