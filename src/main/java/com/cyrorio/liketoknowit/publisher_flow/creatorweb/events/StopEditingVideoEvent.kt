package com.cyrorio.liketoknowit.publisher_flow.creatorweb.events

/**
 * Closes the video editor; [showChooser] reopens the media chooser afterwards.
 */
class StopEditingVideoEvent(val showChooser: Boolean)
