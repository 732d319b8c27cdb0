package com.cyrorio.liketoknowit.productcard

/**
 * Bus event: close the product card carousel (the list under it scrolled or changed).
 */
class RemoveProductCardCarouselEvent
