/*
 * Starts alert dialogs with the title and message already set, from string resources or from text;
 * the caller adds the buttons and shows the dialog from the returned builder.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object AlertUtilities {

    @JvmStatic
    fun newDialogBuilder(context: Context, @StringRes title: Int, @StringRes message: Int): AlertDialog.Builder =
        AlertDialog.Builder(context).setTitle(title).setMessage(message)

    @JvmStatic
    fun newDialogBuilder(context: Context, title: CharSequence?, message: CharSequence?): AlertDialog.Builder =
        AlertDialog.Builder(context).setTitle(title).setMessage(message)
}
