/*
 * Forwards a dismiss from any view to the BottomSheetDelegate it was built with, and the clicked
 * view itself is ignored.
 */
package com.cyrorio.liketoknowit.publishers

import android.view.View
import com.cyrorio.liketoknowit.favoritestab.delegates.BottomSheetDelegate
import org.koin.core.component.KoinComponent

class SortByViewModel(private val bottomSheetDelegate: BottomSheetDelegate) : KoinComponent {
    fun dismiss(view: View) {
        bottomSheetDelegate.dismiss()
    }
}
