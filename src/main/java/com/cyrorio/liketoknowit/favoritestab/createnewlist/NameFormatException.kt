/*
 * Thrown by createNewList when the trimmed list name is empty.
 */
package com.cyrorio.liketoknowit.favoritestab.createnewlist

class NameFormatException: Exception()
