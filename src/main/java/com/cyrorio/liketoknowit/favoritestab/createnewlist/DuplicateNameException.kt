/*
 * Exception with no message or fields, so only its type carries meaning.
 */
package com.cyrorio.liketoknowit.favoritestab.createnewlist

class DuplicateNameException: Exception()
