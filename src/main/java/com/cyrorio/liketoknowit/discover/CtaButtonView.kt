package com.cyrorio.liketoknowit.discover

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The call-to-action button over a product or post image (the save heart): an image that the
 * views set and click through.
 */
class CtaButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatImageView(context, attrs, defStyleAttr)
