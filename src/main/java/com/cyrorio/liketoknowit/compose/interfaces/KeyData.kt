package com.cyrorio.liketoknowit.compose.interfaces

/**
 * Which page IFetchDataVM.fetchData loads: the id it is for (a profile or a collection), and the
 * cursor of the next page; a null or blank metaNext asks for the first page.
 */
data class KeyData(
    val keyId: String? = null,
    val isBrandFeedEnabled: Boolean = false,
    val metaNext: String? = null,
    val limit: Int? = null,
    /** Called with the fetched data once a fetch for this key is done. */
    val lambda: ((Any?) -> Unit)? = null,
)
