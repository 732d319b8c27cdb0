package com.cyrorio.liketoknowit.video.core

fun parseWebVTT(vtt: String): List<SubtitleEntry> {
    val entries = mutableListOf<SubtitleEntry>()
    // Blocks are split on blank lines with LF or CRLF endings; the header block is dropped only
    // because its second line lacks "-->".
    val blocks = vtt.trim().split(Regex("\r?\n\r?\n"))
    for (block in blocks) {
        val lines = block.lines().filter { it.isNotBlank() }
        if (lines.size < 2) continue
        // The timing line is expected second, after a cue identifier; a cue without an identifier
        // is misread.
        val timestampLine = lines[1]
        val text = lines.drop(2).joinToString("\n")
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
    val parts = time.split(":", ".", limit = 4)
    return try {
        val h = parts[0].toLong()
        val m = parts[1].toLong()
        val s = parts[2].toLong()
        val ms = parts[3].toLong()
        ((h * 3600 + m * 60 + s) * 1000) + ms
    } catch (e: Exception) {
        0L
    }
}
