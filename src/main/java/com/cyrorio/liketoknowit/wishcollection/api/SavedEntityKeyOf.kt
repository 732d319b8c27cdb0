@file:JvmName("SavedEntityKeyOf")

package com.cyrorio.liketoknowit.wishcollection.api

/** [id] in the form saved ids are compared in; a null id keys as the empty string. */
fun normalizedSavedEntityKey(id: String?): String = id.orEmpty().normalizedSavedEntityKey()
