package com.cyrorio.liketoknowit.feed.following.events

/**
 * Bus event: a product card changed its height, so the carousel holding it sizes itself again.
 */
class UpdateHeightForProductViewHolderEvent
