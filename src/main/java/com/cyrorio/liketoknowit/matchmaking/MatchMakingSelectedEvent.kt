package com.cyrorio.liketoknowit.matchmaking

/**
 * Bus event: open the creator match-making quiz.
 */
class MatchMakingSelectedEvent
