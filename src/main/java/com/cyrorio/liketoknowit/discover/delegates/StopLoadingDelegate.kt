package com.cyrorio.liketoknowit.discover.delegates

/** Asks its implementer to end its loading state. */
typealias StopLoadingDelegate = com.cyrorio.liketoknowit.discover.StopLoadingDelegate
