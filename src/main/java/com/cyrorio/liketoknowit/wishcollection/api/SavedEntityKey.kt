package com.cyrorio.liketoknowit.wishcollection.api

import java.util.Locale

/**
 * The form in which ids of saved posts and products are compared: trimmed and lower case, so
 * ids from the lists service, the wishes API and the posts API match.
 */
fun String.normalizedSavedEntityKey(): String = trim().lowercase(Locale.ROOT)
