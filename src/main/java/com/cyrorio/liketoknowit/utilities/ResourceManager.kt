/*
 * A thin wrapper that forwards string and plural lookups to the application it was built with.
 */
package com.cyrorio.liketoknowit.utilities

import android.app.Application
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes

/** Gives injected classes the application and its resources without holding an Activity. */
class ResourceManager(private val application: Application) {

    fun application(): Application = application

    fun getString(@StringRes id: Int): String = application.getString(id)

    fun getString(@StringRes id: Int, vararg formatArgs: Any?): String = application.getString(id, *formatArgs)

    /**
     * quantity only picks the plural form; to show the number, it must also be passed in
     * formatArgs.
     */
    fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any?): String =
        application.resources.getQuantityString(id, quantity, *formatArgs)
}
