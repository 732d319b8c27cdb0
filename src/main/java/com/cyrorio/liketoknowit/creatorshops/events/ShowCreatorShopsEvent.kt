package com.cyrorio.liketoknowit.creatorshops.events

/**
 * Bus event: show the shops of the creators the user follows.
 */
class ShowCreatorShopsEvent
