package com.cyrorio.liketoknowit.wishcollection.busevents

/**
 * Bus event: a product was saved; the favorites tab heart beats once.
 */
class AnimateHeartBeatEvent
