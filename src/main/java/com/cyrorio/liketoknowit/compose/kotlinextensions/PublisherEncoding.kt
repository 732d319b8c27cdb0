/*
 * Percent-encodes a publisher display name with Uri.encode; it comes both as an extension and as a
 * plain function for Java callers.
 */
package com.cyrorio.liketoknowit.compose.kotlinextensions

import android.net.Uri

/** A publisher's display name made safe as one path segment of a web link. */
fun String.publisherEncoding(): String = Uri.encode(this)

@JvmName("publisherEncodingOf")
fun publisherEncoding(displayName: String): String = displayName.publisherEncoding()
