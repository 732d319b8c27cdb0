/*
 * findBundlePieceAndApplyStyle goes over the caption text once and touches only the hashtag
 * ranges. The two suspend lookups read the available hashtags through HashtagsHelper and build a
 * new StaticHashTag on every call. They key it by the name without "#" and fill it from the first
 * hashtag whose name matches.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.hashtags.HashtagsHelper
import com.cyrorio.liketoknowit.hashtags.model.Hashtag

import models.StaticHashTag

/**
 * Captions: makes the hashtags of a caption tappable (a tap posts TextClicked on the bus, which
 * opens the hashtag's LTKs) and finds the hashtag a tapped text or a link names.
 */
object CaptionHelper {

    /** A hashtag piece of a caption: "#" and the letters, digits and underscores after it. */
    private val HASHTAG_PIECE = Regex("#[\\p{L}\\p{N}_]+")

    /**
     * Styles every hashtag piece of [text] bold and tappable; a tap posts
     * TextClicked(piece, start, end, isHashtag = true, isFromLink = false). Spans already on
     * [text] (e.g. a "more" link) stay.
     */
    @JvmStatic
    fun findBundlePieceAndApplyStyle(text: CharSequence?, context: Context): SpannableStringBuilder {
        // A SpannableStringBuilder is styled in place and returned as the same object; any other
        // text is copied into a new builder, and null becomes an empty one.
        val builder = text as? SpannableStringBuilder ?: SpannableStringBuilder(text ?: "")
        HASHTAG_PIECE.findAll(builder).forEach { match ->
            val start = match.range.first
            // Regex ranges include their last index, while spans take an exclusive end: in "love
            // #ltk_home!" the match is 5..13, so the span covers 5 to 14 and stops before "!".
            val end = match.range.last + 1
            builder.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            StringUtils.applyClickableStyle(builder, start, end, {
                MainBus.sBus.post(TextClicked(match.value, start, end, isHashtag = true, isFromLink = false))
            }, R.color.black, context)
        }
        return builder
    }

    /** The hashtag of a tapped text such as "#ltkhome" (see [getHashtagByName]). */
    suspend fun getHashtagByTag(tag: String, context: Context = RsApplication.appContext): StaticHashTag? =
        getHashtagByName(tag.trim().removePrefix("#"), context)

    /**
     * The hashtag named [name] (with or without "#"): the app's hashtag of that name (title,
     * subtitle, image) when there is one, else a plain hashtag of the name. Null for a blank name.
     */
    suspend fun getHashtagByName(name: String, context: Context = RsApplication.appContext): StaticHashTag? {
        val plainName = name.trim().removePrefix("#")
        if (plainName.isBlank()) return null
        // Names are compared without a leading "#" and ignoring case, so "#Home" matches a stored
        // "home"; when several match, the first in the list wins.
        val known: Hashtag? = HashtagsHelper.getAvailableHashtags(context)
            .firstOrNull { it.name.removePrefix("#").equals(plainName, ignoreCase = true) }
        val tag = "#$plainName"
        // For an unknown name every field takes its fallback: the title is the tag itself, the
        // priority is Int.MAX_VALUE and the strings are empty.
        return StaticHashTag(
            key = plainName,
            title = known?.title ?: tag,
            subtitle = known?.subtitle ?: "",
            url = known?.url ?: "",
            priority = known?.priority ?: Int.MAX_VALUE,
            featureFlag = known?.featureFlag ?: "",
            shouldHideOverlay = known?.shouldHideOverlay ?: false,
            shouldUseDarkTitle = known?.shouldUseDarkTitle ?: false,
            includedLocales = known?.includedLocales ?: emptyList(),
            lastClickedDate = known?.lastClickedDate ?: 0,
        ).apply {
            this.name = plainName
            this.tag = tag
            hashTag = tag
        }
    }
}
