package com.cyrorio.liketoknowit.hashtags.giftguides.events

/**
 * Bus event: show the list of gift guides, introduced by [description].
 */
class GiftGuideListEvent(val description: String? = null)
