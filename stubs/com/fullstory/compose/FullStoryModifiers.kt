// Stand-in for FullStory's Compose modifiers (com.fullstory.compose). Nothing is recorded here,
// so each returns the modifier unchanged.
package com.fullstory.compose

import androidx.compose.ui.Modifier

fun Modifier.fsAddClass(className: String): Modifier = this

fun Modifier.fsAttribute(key: String, value: String): Modifier = this

fun Modifier.fsMask(): Modifier = this

fun Modifier.fsUnmask(): Modifier = this

fun Modifier.fsExclude(): Modifier = this
