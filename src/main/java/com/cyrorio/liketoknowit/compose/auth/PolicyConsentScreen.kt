/*
 * Shows a consent screen on which the user ticks one box for each of three policies (terms,
 * privacy, cookies) before the agree button becomes enabled. PolicyConsentScreen owns the three
 * boolean states and hands each one to a PolicySection, which flips it from a checkbox image and
 * shows an expandable blurb and a label with a link. The screen reads the states back to choose
 * the agree button's colors, its enabled flag and its count text, so each tick recomposes the
 * button. buildPolicyCheckAnnotation turns an HTML-like label into an annotated string with a
 * "URL" annotation, which the label's click handler looks up by tap offset.
 */
package com.cyrorio.liketoknowit.compose.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galnerel.runway.components.LTKButton
import com.galnerel.runway.components.LTKButtonSize
import com.galnerel.runway.components.LTKButtonStyle
import com.galnerel.runway.foundations.RunwayColors
import com.galnerel.runway.foundations.RunwayTypography
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.utilities.AndroidUtilities

/**
 * A blurb longer than this many characters is cut to exactly this length and followed by a
 * read-more toggle. A blurb at or under this length is shown whole, with no toggle.
 */
private const val MAX_BLURB_PREVIEW_LENGTH = 100
/**
 * Container color for the agree button when some boxes are ticked but not all of them.
 */
private val colorBrightGrayed = Color(0xFFEFBCC2)

/**
 * onAgree can only fire once all three boxes are ticked, because the button is enabled only then.
 * onDisagree is wired to a button with no enabled condition.
 */
@Composable
fun PolicyConsentScreen(
    onAgree: () -> Unit,
    onDisagree: () -> Unit
) {
    // Each state is passed to its PolicySection, which writes to it. Reading .value here
    // subscribes this composable, so the derived values below recompute on every tick.
    val tosChecked = remember { mutableStateOf(false) }
    val privacyChecked = remember { mutableStateOf(false) }
    val cookieChecked = remember { mutableStateOf(false) }

    // For example, with two boxes ticked, allChecked and noneChecked are both false and
    // checkedCount is 2. The button then shows "(2/3)" with the partly-checked colors.
    val allChecked = tosChecked.value && privacyChecked.value && cookieChecked.value
    val noneChecked = !tosChecked.value && !privacyChecked.value && !cookieChecked.value
    val checkedCount = listOf(tosChecked.value, privacyChecked.value, cookieChecked.value).count { it }

    LtkTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(RunwayColors.baseWhite)
                .padding(top = 40.dp)
        ) {
            // weight(1f) gives the scrolling policy column all the height the button column leaves
            // free, so the buttons stay pinned to the bottom while the policies scroll.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 8.dp)
            ) {
                // Terms of Service section
                Text(
                    text = stringResource(R.string.eula_and_tos),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = RunwayTypography.body1.copy(fontSize = 16.sp)
                )

                // url becomes the label's link annotation. eventName is both tracked and passed to
                // launchUrl when the link is tapped.
                PolicySection(
                    blurb = stringResource(R.string.policy_tos_blurb),
                    checkText = stringResource(R.string.policy_tos_check_text),
                    url = "https://legal.example/terms-of-service/?inapp=true",
                    eventName = "tos",
                    checked = tosChecked
                )

                Spacer(Modifier.height(16.dp))

                // Privacy Policy section
                Text(
                    text = stringResource(R.string.privacy_policy),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = RunwayTypography.body1.copy(fontSize = 16.sp)
                )

                PolicySection(
                    blurb = stringResource(R.string.policy_privacy_blurb),
                    checkText = stringResource(R.string.policy_privacy_check_text),
                    url = "https://legal.example/privacy-policy/?inapp=true",
                    eventName = "privacy-policy",
                    checked = privacyChecked
                )

                Spacer(Modifier.height(16.dp))

                // Cookie Policy section
                Text(
                    text = stringResource(R.string.cookie_policy),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = RunwayTypography.body1.copy(fontSize = 16.sp)
                )

                PolicySection(
                    blurb = stringResource(R.string.policy_cookie_blurb),
                    checkText = stringResource(R.string.policy_cookie_check_text),
                    url = "https://legal.example/cookie-policy/?inapp=true",
                    eventName = "cookie-policy",
                    checked = cookieChecked
                )

                Spacer(Modifier.height(24.dp))
            }

            // Fixed action buttons at the bottom
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 48.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                val agreeText = stringResource(R.string.agree)

                // Three-way choice of color: all ticked, none ticked, or some ticked.
                val containerColor = if (allChecked) {
                    com.galnerel.runway.foundations.System.red500
                } else if (noneChecked) {
                    RunwayColors.baseGreyBlue50
                } else {
                    colorBrightGrayed
                }

                val contentColor = if (allChecked) {
                    RunwayColors.baseWhite
                } else if (noneChecked) {
                    TextColors.onDisabled
                } else {
                    TextColors.stronger
                }

                // The button is disabled unless allChecked. The disabled colors are therefore set
                // to the same values as the enabled ones, so the none-ticked and some-ticked
                // colors are the ones actually drawn.
                Button(
                    onClick = onAgree,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp),
                    enabled = allChecked,
                    shape = RoundedCornerShape(6.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = containerColor,
                        contentColor = contentColor,
                        disabledContainerColor = containerColor,
                        disabledContentColor = contentColor
                    )
                ) {
                    // The localized agree text and the count are uppercased together. The
                    // denominator 3 matches the three sections above.
                    Text(
                        text = "$agreeText (${checkedCount}/3)".uppercase(),
                        style = RunwayTypography.body1.copy(fontSize = 16.sp)
                    )
                }

                LTKButton(
                    text = stringResource(R.string.disagree).uppercase(),
                    onClick = onDisagree,
                    modifier = Modifier.fillMaxWidth(),
                    style = LTKButtonStyle.Primary,
                    size = LTKButtonSize.Medium
                )

                Spacer(Modifier.height(8.dp))
            }
        }
    }
}

/**
 * Emits a blurb, a spacer and a row with no container of its own, so they stack inside the
 * caller's Column.
 */
@Composable
private fun PolicySection(
    blurb: String,
    checkText: String,
    url: String,
    eventName: String,
    checked: MutableState<Boolean>
) {
    // Expansion state for this section's blurb. It is remembered here and passed down, so
    // ExpandableBlurb only toggles it.
    val expanded = remember { mutableStateOf(false) }

    // Expandable blurb
    ExpandableBlurb(blurb, expanded)

    Spacer(Modifier.height(16.dp))

    // Checkbox row
    Row(
        modifier = Modifier.padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        val painter = painterResource(
            if (checked.value) R.drawable.ic_check_box_active
            else R.drawable.ic_check_box_inactive
        )
        // Only the image toggles the shared checked state; tapping the label text does not tick
        // the box.
        Image(
            painter = painter,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .clickable { checked.value = !checked.value }
        )

        Spacer(Modifier.size(5.dp))

        // Extract plain text and link text from the HTML string
        val styledCheckText = buildPolicyCheckAnnotation(checkText, url, TextColors.Link.default)
        // Read during composition because the onClick lambda below runs outside composition, where
        // LocalContext cannot be read.
        val context = LocalContext.current

        // Clickable checkbox label with link
        ClickableText(
            text = styledCheckText,
            style = RunwayTypography.body1.mergeColor(TextColors.stronger),
            onClick = { offset ->
                styledCheckText.getStringAnnotations("URL", offset, offset).firstOrNull()?.let {
                    // Reached only when the tap offset falls inside the "URL" span. The event is
                    // tracked first, then the page is opened with the same event name.
                    EventTrackingManager.showWebPage(eventName)
                    AndroidUtilities.launchUrl(it.item, eventName, context)
                }
            }
        )
    }
}

/**
 * Shows the blurb either whole or cut to MAX_BLURB_PREVIEW_LENGTH, with a bold word at the end
 * that flips the shared expanded state.
 */
@Composable
private fun ExpandableBlurb(
    fullText: String,
    expanded: MutableState<Boolean>
) {
    val readMore = stringResource(R.string.read_more)
    val readLess = stringResource(R.string.read_less)

    // For example, an 80-character blurb is drawn as plain Text and the function returns early, so
    // its expanded state is never read.
    if (fullText.length <= MAX_BLURB_PREVIEW_LENGTH) {
        Text(
            text = fullText,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
            style = RunwayTypography.body1.mergeColor(TextColors.stronger)
        )
        return
    }

    // Expanded shows the full text, a space and the read-less word. Collapsed shows the first 100
    // characters, "...." and the read-more word.
    val annotatedText = if (expanded.value) {
        buildAnnotatedString {
            append(fullText)
            append(" ")
            // The "ACTION" annotation is pushed just before the toggle word and popped just after
            // it, so only that word's characters carry it.
            pushStringAnnotation(tag = "ACTION", annotation = "toggle")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                append(readLess)
            }
            pop()
        }
    } else {
        buildAnnotatedString {
            append(fullText.take(MAX_BLURB_PREVIEW_LENGTH))
            append("....")
            pushStringAnnotation(tag = "ACTION", annotation = "toggle")
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                append(readMore)
            }
            pop()
        }
    }

    ClickableText(
        text = annotatedText,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
        style = RunwayTypography.body1.mergeColor(TextColors.stronger),
        onClick = { offset ->
            annotatedText.getStringAnnotations("ACTION", offset, offset).firstOrNull()?.let {
                // Taps on the blurb text itself find no "ACTION" annotation and change nothing.
                expanded.value = !expanded.value
            }
        }
    )
}

private fun buildPolicyCheckAnnotation(
    htmlText: String,
    url: String,
    linkColor: Color
): AnnotatedString {
    val plainText = htmlText
        .replace(Regex("<a[^>]*>"), "")
        .replace("</a>", "")
        .replace(Regex("\\s*<[^>]+>\\s*"), "")
        .trim()

    // Extract link text
    val linkStart = htmlText.indexOf(">") + 1
    // If there is no ">", linkStart is 0 (that is, -1 + 1). If there is no "</a>", linkEnd is -1.
    // Either case fails the range check below.
    val linkEnd = htmlText.indexOf("</a>")
    // Requires a non-empty span that starts after index 0. In the fallback, linkText is the whole
    // plain text, so the text before and after it is empty and the entire label becomes the link.
    val linkText = if (linkStart in 1..<linkEnd) {
        htmlText.substring(linkStart, linkEnd)
            .trim()
    } else {
        // Fallback: the whole plain text
        plainText
    }

    return buildAnnotatedString {
        // Text up to the first occurrence of linkText; if linkText is not found, this is the whole
        // plain text.
        append(plainText.substringBefore(linkText))
        pushStringAnnotation(tag = "URL", annotation = url)
        withStyle(SpanStyle(color = linkColor, fontWeight = FontWeight.Normal)) {
            append(linkText)
        }
        pop()
        // The "" default means nothing is appended after the link when linkText is not found, so
        // the plain text is never written twice.
        append(plainText.substringAfter(linkText, ""))
    }
}
