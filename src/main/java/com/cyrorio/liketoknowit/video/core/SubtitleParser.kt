package com.cyrorio.liketoknowit.video.core

fun parseWebVTT(vtt: String): List<SubtitleEntry> {
    val entries = mutableListOf<SubtitleEntry>()
    // Blocks are split on blank lines with LF or CRLF endings; the header block is dropped
    // because no line of it holds "-->".
    val blocks = vtt.trim().split(Regex("\r?\n\r?\n"))
    for (block in blocks) {
        val lines = block.lines().filter { it.isNotBlank() }
        if (lines.size < 2) continue
        // The timing line is the first line containing "-->"; a cue identifier before it is optional.
        val timingIndex = lines.indexOfFirst { it.contains("-->") }
        if (timingIndex < 0) continue
        val timestampLine = lines[timingIndex]
        val text = lines.drop(timingIndex + 1).joinToString("\n")
        val times = timestampLine.split("-->").map { it.trim() }
        if (times.size != 2) continue
        val startMs = parseTimeToMs(times[0])
        val endMs = parseTimeToMs(times[1])
        entries.add(SubtitleEntry(startMs, endMs, text))
    }
    return entries
}

fun parseTimeToMs(time: String): Long {
    // "01:02:03.450" becomes 1, 2, 3 and 450, giving 3,723,450 ms.
    val parts = time.trim().split(Regex("\\s+"))[0].split(":", ".", limit = 4)
    return try {
        val o = parts.size - 3
        val h = if (parts.size == 4) parts[0].toLong() else 0L
        val m = parts[o].toLong()
        val s = parts[o + 1].toLong()
        val ms = parts[o + 2].toLong()
        ((h * 3600 + m * 60 + s) * 1000) + ms
    } catch (e: Exception) {
        0L
    }
}
