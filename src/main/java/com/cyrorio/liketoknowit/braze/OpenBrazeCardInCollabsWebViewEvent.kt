package com.cyrorio.liketoknowit.braze

/**
 * Bus event: a Braze content card was tapped; creators get its [url] in the Collabs web view,
 * other users in the URL router (OnOpenBrazeCardInCollabsWebView).
 */
class OpenBrazeCardInCollabsWebViewEvent(val url: String)
