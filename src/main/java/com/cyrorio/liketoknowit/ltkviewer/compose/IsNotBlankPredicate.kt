/*
 * Exposes String::isNotBlank as a reusable (String) -> Boolean value.
 */
package com.cyrorio.liketoknowit.ltkviewer.compose

private val isNotBlankPredicate: (String) -> Boolean = String::isNotBlank
