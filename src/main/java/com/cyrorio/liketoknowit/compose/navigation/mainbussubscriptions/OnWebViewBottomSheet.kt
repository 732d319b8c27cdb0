/*
 * Shows a web-view bottom sheet built from the event's title and description on the home
 * activity's fragment manager, tagged with a string resource.
 */
package com.cyrorio.liketoknowit.compose.navigation.mainbussubscriptions

import com.cyrorio.liketoknowit.R
import com.cyrorio.liketoknowit.app.RsApplication
import com.cyrorio.liketoknowit.compose.navigation.interfaces.IHomeActivity
import com.cyrorio.liketoknowit.productcard.WebViewBottomSheet
import com.cyrorio.liketoknowit.productcard.WebViewBottomSheetEvent

object OnWebViewBottomSheet {
    fun IHomeActivity.onWebViewBottomSheet(event: WebViewBottomSheetEvent) {
        // If there is no home activity, this returns without showing a sheet.
        val fragmentManager = RsApplication.appBase.homeActivity?.supportFragmentManager ?: return
        WebViewBottomSheet.newInstance(
            event.title, event.description
        ).show(
            fragmentManager,
            RsApplication.appContext.getString(R.string.size_chart_bottom_sheet_tag)
        )
    }
}
