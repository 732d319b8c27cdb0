/*
 * Extensions for scheduling views: a context's layout inflater, and setting a text view's colour
 * from a resource id, which Java can also call as a plain static function.
 */
package com.cyrorio.liketoknowit.publisher_flow.scheduling

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** The layout inflater of this context. */
val Context.layoutInflater: LayoutInflater
    get() = LayoutInflater.from(this)

/** Sets the text colour from a colour resource. */
fun TextView.setTextColorRes(@ColorRes colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}

/**
 * JvmName gives this top-level overload its own JVM name, because it would otherwise compile to
 * the same static signature as the extension above.
 */
@JvmName("setTextColorResOf")
fun setTextColorRes(textView: TextView, @ColorRes colorRes: Int) = textView.setTextColorRes(colorRes)
