package com.cyrorio.liketoknowit.compose.creatorchat

/**
 * Client-side content state for Creator Chat sections.
 */
private enum class ContentState {
    /**
     * Awaiting the first response.
     */
    LOADING,

    /**
     * Request failed and there is no content to show.
     */
    ERROR,

    /**
     * Request succeeded with zero items.
     */
    EMPTY,

    /**
     * At least one item to render.
     */
    CONTENT,
}
