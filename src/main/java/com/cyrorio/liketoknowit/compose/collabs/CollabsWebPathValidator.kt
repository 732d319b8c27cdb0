/*
 * isValidRelativePath runs the cheap checks first: blank input, then the scheme pattern. Only
 * after that does it send the part before any query to normalizePathPortion, and a null result
 * there (malformed percent-encoding) rejects the input.
 */
package com.cyrorio.liketoknowit.compose.collabs

import java.net.URLDecoder

import kotlin.text.Charsets
import kotlin.text.Regex

/**
 * Validates relative web paths: rejects blank input, input matching the scheme prefix pattern,
 * and decoded paths containing a ".." segment.
 */
object CollabsWebPathValidator {
    private val SCHEME_PREFIX = Regex("")

    fun isValidRelativePath(input: String): Boolean {
        if (input.isBlank()) return false
        if (SCHEME_PREFIX.containsMatchIn(input)) return false

        // Dropping the query means a ".." that appears only inside parameters does not reject the
        // path.
        val pathPortion = input.substringBefore('?')
        val decoded = normalizePathPortion(pathPortion) ?: return false
        val segments = decoded.split(*charArrayOf())
        for (segment in segments) {
            if (segment == "..") return false
        }
        return true
    }

    private fun normalizePathPortion(pathPortion: String): String? {
        // Backslashes become slashes both before and after decoding, so an encoded backslash such
        // as %5C also ends up treated as a separator.
        val bs = pathPortion.replace('\\', '/')
        return try {
            URLDecoder.decode(bs, Charsets.UTF_8.name()).replace('\\', '/')
        } catch (_: IllegalArgumentException) {
            null
        }
    }
}
