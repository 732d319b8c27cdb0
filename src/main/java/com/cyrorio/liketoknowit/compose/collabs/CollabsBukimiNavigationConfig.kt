package com.cyrorio.liketoknowit.compose.collabs

/**
 * Navigation settings for a Bukimi web view shell.
 */
internal data class CollabsBukimiNavigationConfig(
    val logPrefix: String,
    val pathForHttps: (String) -> String = { it },
    val onBeforeNewWebLoad: () -> Unit = {},
    val shouldRouteLtkSchemesOnNavigate: Boolean = true
)
