/*
 * Wraps the inflated CTA layout in a FrameLayout and forwards icon changes to its inner image
 * view. @JvmOverloads gives Java code and XML inflation the usual view constructors.
 */
package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import com.cyrorio.liketoknowit.databinding.CtaButtonLayoutBinding

/**
 * A call-to-action button of a post's hero image (like, share, concerns): its icon over an
 * optional decoration and shadow; a tap goes to the view's own click listener.
 */
class CtaButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToRoot true, so the layout's views become children of this FrameLayout;
     * binding is public, so callers can reach the inner views directly.
     */
    val binding: CtaButtonLayoutBinding = CtaButtonLayoutBinding.inflate(LayoutInflater.from(context), this, true)

    /** Shows [resId] as the button's icon. */
    fun setImageResource(@DrawableRes resId: Int) {
        binding.ctaButton.setImageResource(resId)
    }
}
