package com.cyrorio.liketoknowit.compose.interfaces

/**
 * Which page IFetchDataVM.fetchData loads: the id it is for (a profile or a collection), and the
 * cursor of the next page; a null or blank metaNext asks for the first page. [lambda] gets the
 * loaded data.
 */
data class KeyData(
    val keyId: String? = null,
    val isBrandFeedEnabled: Boolean = false,
    val metaNext: String? = null,
    val limit: Int? = null,
    /** Called with the loaded data once the page is in. */
    val lambda: ((Any) -> Unit)? = null,
)
