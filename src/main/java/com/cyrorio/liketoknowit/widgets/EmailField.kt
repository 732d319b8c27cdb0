/*
 * An AppCompatEditText set to email-address text on one line in its init block, which runs after
 * the XML attributes are applied and so overrides matching ones.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A text field for an email address: one line, with the email keyboard. */
class EmailField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {
    init {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        isSingleLine = true
    }
}
