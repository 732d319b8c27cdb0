/*
 * Runs the supplied suspending attempt once and returns its string unchanged.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal suspend fun fetchCommunityFeedResponse(attempt: suspend () -> String): String =
    attempt()
