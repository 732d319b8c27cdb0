/*
 * Shortens a caption to a set number of lines with a clickable "show" link, and expands it again
 * with a clickable "hide" link. makeExpandable stores the full text and the line limit, then
 * registers a one-shot pre-draw listener. Once the view has been measured, the line count decides
 * whether the text is styled as it is, collapsed or expanded. Both showLess and showMore post the
 * CaptionHelper styling and setText to the main dispatcher. They flip mIsShown only after the text
 * is set.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.utilities.CaptionHelper
import com.cyrorio.liketoknowit.utilities.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ExpandableTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    /**
     * Chooses which form the pre-draw pass restores: false collapses and true expands. It is set
     * by the three-argument makeExpandable and by the posted blocks in showLess and showMore.
     */
    private var mIsShown: Boolean = false
    private var mOnClickListener: View.OnClickListener? = null
    var mFullText: String? = null
    private var mMaxLines: Int = 4

    /**
     * Must run after the text is set, because the listener reads lineCount from the resulting
     * layout. Each call adds another listener, which removes itself on its first pass.
     */
    private fun init(onClickListener: View.OnClickListener) {
        mOnClickListener = onClickListener
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                viewTreeObserver.removeOnPreDrawListener(this)
                when {
                    lineCount <= mMaxLines -> {
                        // The text fits within maxLines, so no truncation is needed;
                        // only the caption styling is applied.
                        GlobalScope.launch(Dispatchers.Main) {
                            val text = CaptionHelper.findBundlePieceAndApplyStyle(mFullText
                                    ?: "", context)
                            setText(text, TextView.BufferType.SPANNABLE)
                        }

                    }
                    !mIsShown -> showLess()
                    else -> showMore()
                }

                // Returning false cancels this frame, and the posted setText then triggers a fresh
                // layout and draw.
                return false
            }
        })
    }

    /**
     * Uses the currently displayed text as the full text, so the view's text must already be set.
     */
    fun makeExpandable(maxLines: Int, isShown: Boolean, onClickListener: View.OnClickListener) {
        mIsShown = isShown
        makeExpandable(text.toString(), maxLines, onClickListener)
    }

    fun makeExpandable(text: String, maxLines: Int, onClickListener: View.OnClickListener) {
        mFullText = text
        mMaxLines = maxLines
        init(onClickListener)
    }

    fun showLess() {
        val ellipsize = context.getString(R.string.ellipsize)
        val linkStringResId = R.string.show
        val show: String = context.getString(linkStringResId)
        // Reserves room on the last allowed line for the ellipsis, the link and one more
        // character. For example, a line end of 120 with a 3-character ellipsis and a 4-character
        // link cuts at 112. A negative result is clamped to 0.
        val lastCharIndex = layout.getLineEnd(mMaxLines - 1) - (ellipsize.length + show.length + 1)
        val index = if (lastCharIndex < 0) 0 else lastCharIndex
        val displayText = StringBuilder()
        val part1: String = (mFullText ?: "").substring(0, index)
        displayText.append(part1).append(ellipsize).append(show)
        val shortenedText = displayText.toString()
        val spannableStringBuilder = SpannableStringBuilder(shortenedText)
        // Only the trailing link characters are clickable, and they are routed to the listener
        // given to makeExpandable.
        StringUtils.applyClickableStyle(
            spannableStringBuilder,
            shortenedText.length - show.length,
            shortenedText.length,
            mOnClickListener, R.color.black, context
        )
        GlobalScope.launch(Dispatchers.Main) {
            val siblingStyledText =
                CaptionHelper.findBundlePieceAndApplyStyle(spannableStringBuilder, context)
            setText(siblingStyledText, TextView.BufferType.SPANNABLE)
            mIsShown = false
        }
    }

    fun showMore() {
        val show: String = context.getString(R.string.hide)
        // The hide label is appended with no separator, and only its characters become clickable.
        val displayText = "$mFullText$show"
        val spannableStringBuilder = SpannableStringBuilder(displayText)
        StringUtils.applyClickableStyle(
            spannableStringBuilder,
            displayText.length - show.length,
            displayText.length,
            mOnClickListener, R.color.black, context
        )
        GlobalScope.launch(Dispatchers.Main) {
            val siblingStyledText =
                CaptionHelper.findBundlePieceAndApplyStyle(spannableStringBuilder, context)
            setText(siblingStyledText, TextView.BufferType.SPANNABLE)
            mIsShown = true
        }
    }
}
