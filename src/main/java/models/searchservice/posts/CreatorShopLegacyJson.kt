package models.searchservice.posts

import common.format

/** The Json of the creator-shop legacy search body: the app's shared format (defaults encoded). */
internal val creatorShopLegacyJson = format
