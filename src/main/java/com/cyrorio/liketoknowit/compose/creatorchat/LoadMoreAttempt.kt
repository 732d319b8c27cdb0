/*
 * Runs the attempt at position idx, so an out-of-range idx throws IndexOutOfBoundsException.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

internal suspend fun loadMoreAttempt(attempts: List<suspend () -> String>, idx: Int): String =
    attempts[idx]()
