/*
 * Renders the auth entry footer: the sign-up/log-in link, then a centered legal paragraph where
 * four policy phrases can be tapped. annotateFooter builds the paragraph. For each link it first
 * stores a title in urlTitleMap under the link's URL. It then appends that title as styled text
 * tagged with a "URL" string annotation through pushLinkAnnotation. On a tap, the composable logs
 * a tracking event, checks connectivity, finds the annotation at the tapped offset and opens its
 * URL, passing the title stored in the shared file-level map.
 */
package com.cyrorio.liketoknowit.compose.auth.authentry

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.galnerel.runway.foundations.TextColors
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.appeventtracking.EventTrackingManager
import com.cyrorio.liketoknowit.compose.auth.authentry.viewmodels.AuthEntryVM
import com.cyrorio.liketoknowit.compose.theme.LtkTheme
import com.cyrorio.liketoknowit.compose.theme.LtkThemeTypography
import com.cyrorio.liketoknowit.compose.theme.mergeColor
import com.cyrorio.liketoknowit.compose.tracking.UiTracking
import com.cyrorio.liketoknowit.utilities.AndroidUtilities
import com.cyrorio.liketoknowit.utilities.NetworkUtilities
import java.util.Locale

// Link titles shown when a footer link is opened, keyed by URL.
private val urlTitleMap: MutableMap<String, String> = mutableMapOf()

@Composable
internal fun AuthEntryFooterComposable(
    state: AuthEntryVM,
) {
    val context = LocalContext.current
    val colorLink = TextColors.Link.default
    // annotateFooter runs on every recomposition and rewrites the four map entries from the
    // current string resources before the text can be clicked.
    val annotatedLinkString: AnnotatedString =
        annotateFooter(context = context, state = state, linkColor = colorLink)

    LtkTheme {
        Column(
            modifier = Modifier.wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start

        ) {
            // Emitted first in a top-arranged Column, so it sits above the legal paragraph.
            ShowAuthEntrySignUpLogInLink(state = state, scope = this)

            ClickableText(text = annotatedLinkString, modifier = Modifier
                .wrapContentHeight()
                .padding(start = 6.dp, top = 20.dp, end = 6.dp, bottom = 20.dp)
                .UiTracking("btn_tos_footer"),
                style = LtkThemeTypography.bodyMedium
                    .mergeColor(TextColors.stronger)
                    .copy(textAlign = TextAlign.Center),
                onClick = { clickedOffset ->
                    EventTrackingManager.logTOSLinkClickedEvent()
                    if (NetworkUtilities.isOnlineOrToast()) {
                        // The tracking event above fires for every tap, even offline or off a
                        // link. Querying the range [offset, offset] matches only an annotation
                        // covering the tapped character, so taps on plain text give null and open
                        // nothing.
                        val clickedTag =
                            annotatedLinkString.getStringAnnotations(
                                "URL", clickedOffset, clickedOffset
                            )
                                .firstOrNull()
                        // The title is looked up with the same URL key used to annotate the span,
                        // and annotateFooter has already stored an entry for each of the four
                        // URLs.
                        clickedTag?.let { tag ->
                            AndroidUtilities.launchUrl(
                                viewUrl = tag.item,
                                viewTitle = urlTitleMap[tag.item],
                                context = context
                            )
                        }
                    }
                })
        }
    }
}

private fun annotateFooter(context: Context, state: AuthEntryVM, linkColor: Color): AnnotatedString {
    // Titles go into the map first because the link text below is read back from it. Each Google
    // title joins the "google" string and the policy name with one space.
    urlTitleMap["https://company.example/terms-of-service/?inapp=true"] =
        context.getString(R.string.terms_of_service)
    urlTitleMap["https://company.example/privacy-policy/?inapp=true"] =
        context.getString(R.string.privacy_policy)
    urlTitleMap["https://policies.google.com/terms?hl=en-US"] =
        context.getString(R.string.google) + " " + context.getString(R.string.terms_of_service)
    urlTitleMap["https://policies.google.com/privacy?hl=en-US"] =
        context.getString(R.string.google) + " " + context.getString(R.string.privacy_policy)

    val result = buildAnnotatedString {
        // Uses a case-insensitive check under Locale.ROOT. For example, if the link text is "Sign
        // Up", it contains "sign" and the log-in phrasing is chosen. Any other text gets the
        // sign-up phrasing.
        val annotatedSignString = context.getString(
            if (state.linkText.value.lowercase(Locale.ROOT).contains("sign"))
                R.string.by_logging_in_you_agree_to_the
            else R.string.by_signing_up_you_agree_to_the
        )

        append("$annotatedSignString")

        // The annotation is left open here, so the following pop() closes it. That keeps its range
        // to the link text alone; without the pop, the " and " appended next would also respond to
        // taps.
        pushLinkAnnotation(
            "https://company.example/terms-of-service/?inapp=true",
            urlTitleMap["https://company.example/terms-of-service/?inapp=true"] ?: "",
            linkColor = linkColor
        )
        pop()

        append(" ${context.getString(R.string.and)} ")
        pushLinkAnnotation(
            "https://company.example/privacy-policy/?inapp=true",
            urlTitleMap["https://company.example/privacy-policy/?inapp=true"] ?: "",
            linkColor = linkColor
        )
        pop()

        // The period ends the policy sentence before the reCAPTCHA notice starts.
        append(". ${context.getString(R.string.protected_by_recaptcha)} ")
        pushLinkAnnotation(
            "https://policies.google.com/terms?hl=en-US",
            urlTitleMap["https://policies.google.com/terms?hl=en-US"] ?: "",
            linkColor = linkColor
        )
        pop()

        append(" ${context.getString(R.string.and)} ")
        pushLinkAnnotation(
            "https://policies.google.com/privacy?hl=en-US",
            urlTitleMap["https://policies.google.com/privacy?hl=en-US"] ?: "",
            linkColor = linkColor
        )
        pop()

        val annotatedApplyString = context.getString(R.string.apply)
        // The "apply" resource is lowercased with Locale.ROOT, and a final period closes the
        // paragraph.
        append(" ${annotatedApplyString.lowercase(Locale.ROOT)}.")
    }

    return result
}

// Leaves the "URL" annotation open; the caller pops it.
private fun AnnotatedString.Builder.pushLinkAnnotation(
    url: String,
    linkText: String,
    linkColor: Color
): AnnotatedString.Builder {
    // The annotation is pushed before the styled append so its range begins at the link's first
    // character.
    pushStringAnnotation(tag = "URL", annotation = url)
    // withStyle pushes and pops its span style itself, so only the "URL" annotation remains open
    // when this returns.
    withStyle(linkSpanStyle(linkColor)) {
        append(linkText)
    }
    return this
}

/**
 * Normal weight leaves colour as the only visual cue that separates links from body text.
 */
private fun linkSpanStyle(linkColor: Color): SpanStyle =
    SpanStyle(color = linkColor, fontWeight = FontWeight.Normal)
