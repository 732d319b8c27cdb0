package com.cyrorio.liketoknowit.screenshots

/**
 * Bus event: the screenshot service saw a new screenshot, the image file at [filePath], and starts
 * matching it.
 */
class ScreenshotTaken(val filePath: String)
