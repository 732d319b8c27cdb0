/*
 * An AppCompatEditText set up in its init block, after the XML attributes are applied, for
 * password input on one line.
 */
package com.cyrorio.liketoknowit.widgets

import android.content.Context
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/** A text field for a password: one line, its characters hidden. */
class PasswordField @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {
    init {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Masks the characters as they are displayed.
        transformationMethod = PasswordTransformationMethod.getInstance()
        isSingleLine = true
    }
}
