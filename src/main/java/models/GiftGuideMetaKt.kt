/*
 * Returns the trimmed next value, or an empty string when it is missing, blank or the literal text
 * null.
 */
@file:JvmName("GiftGuideMetaKt")

package models

fun GiftGuideMeta?.nextPageToken(): String =
    this?.next?.trim().takeUnless {
        it.isNullOrBlank() || it.equals("null", ignoreCase = true)
    } ?: ""
