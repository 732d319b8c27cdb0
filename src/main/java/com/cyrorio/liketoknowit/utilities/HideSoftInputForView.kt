/*
 * Extension shortcuts that forward to UIUtilities.hideSoftInputForView for a Context or for a
 * View.
 */
package com.cyrorio.liketoknowit.utilities

import android.content.Context
import android.view.View

fun Context.hideSoftInputForView() = UIUtilities.hideSoftInputForView(this)

fun View.hideSoftInputForView() = UIUtilities.hideSoftInputForView(this)
