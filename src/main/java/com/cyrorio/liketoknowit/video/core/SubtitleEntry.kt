/*
 * One subtitle cue: its text and start and end times in milliseconds.
 */
package com.cyrorio.liketoknowit.video.core

data class SubtitleEntry(val startTimeMs: Long, val endTimeMs: Long, val text: String)
