/*
 * Dismissal callback; the fragment may be null, and finishActivity defaults to false so most
 * callers can leave it out.
 */
package com.cyrorio.liketoknowit.publisher_flow.addproducts.productsearch.filters.delegates

import androidx.fragment.app.Fragment

/**
 * Told when a dialog or sheet it opened has been dismissed; [finishActivity] asks it to close its
 * screen as well.
 */
interface DialogDismissedDelegate {
    fun dialogDismissed(fragment: Fragment?, finishActivity: Boolean = false)
}
