/*
 * The instance methods and the static forms all end in one private helper. That helper skips empty
 * text and moves the toast onto the main looper when needed.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.cyrorio.liketoknowit.R

/**
 * Shows short messages as toasts. Bound in Koin for the app context; the static forms take the
 * context to show on. Toasts are always shown on the main thread.
 */
class ToastFactory(private val context: Context) {

    /**
     * String resources are resolved against the context given to the constructor.
     */
    fun showMessage(@StringRes messageRes: Int) = showMessage(context, context.getString(messageRes), Toast.LENGTH_SHORT)

    fun showMessage(@StringRes messageRes: Int, vararg formatArgs: Any?) =
        showMessage(context, context.getString(messageRes, *formatArgs), Toast.LENGTH_SHORT)

    fun showMessage(message: String?) = showMessage(context, message, Toast.LENGTH_SHORT)

    fun showMessage(message: String?, duration: Int) = showMessage(context, message, duration)

    fun showNoNetworkConnection() = showNoNetworkConnection(context)

    companion object {

        @JvmStatic
        fun showMessage(@StringRes messageRes: Int, context: Context) =
            showMessage(context, context.getString(messageRes), Toast.LENGTH_SHORT)

        @JvmStatic
        fun showMessage(message: String?, context: Context) = showMessage(context, message, Toast.LENGTH_SHORT)

        // NetworkUtilities calls this for its offline message.
        @JvmStatic
        fun showNoNetworkConnection(context: Context) =
            showMessage(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT)

        private fun showMessage(context: Context, message: String?, duration: Int) {
            // Null or blank text shows nothing.
            if (message.isNullOrBlank()) return
            // On the main thread the toast shows at once; from any other thread, it is posted
            // through a new main-looper Handler.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(context, message, duration).show()
            } else {
                Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, duration).show() }
            }
        }
    }
}
