package com.cyrorio.liketoknowit.promotion

/**
 * Bus event: open [url] inside the app (a deep link) or, for an outside page, in the browser.
 */
class UrlRouter(val url: String?)
