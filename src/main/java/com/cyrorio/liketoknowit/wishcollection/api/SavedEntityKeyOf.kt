@file:JvmName("SavedEntityKeyOf")

package com.cyrorio.liketoknowit.wishcollection.api

/** [id] in the form saved ids are compared in. */
fun normalizedSavedEntityKey(id: String): String = id.normalizedSavedEntityKey()
