package com.cyrorio.liketoknowit.wishcollection.api

/**
 * Search over the user's wishes; the app builds the client but calls no endpoint of it.
 */
interface WishListSearchApiClient
