package com.cyrorio.liketoknowit.ltkviewer.event

/**
 * Bus event: the user acted on a related product ("share", "favorite", "copy", "sale").
 */
class RelatedProductActionEvent(val action: String)
