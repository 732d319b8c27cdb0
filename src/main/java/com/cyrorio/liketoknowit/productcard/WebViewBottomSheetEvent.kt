package com.cyrorio.liketoknowit.productcard

/**
 * Bus event: show [description] (HTML, e.g. a size chart) in a bottom sheet titled [title].
 */
class WebViewBottomSheetEvent(val title: String, val description: String)
