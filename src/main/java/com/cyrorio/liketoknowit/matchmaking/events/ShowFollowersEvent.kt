package com.cyrorio.liketoknowit.matchmaking.events

/**
 * Bus event: show the creators the user follows.
 */
class ShowFollowersEvent
