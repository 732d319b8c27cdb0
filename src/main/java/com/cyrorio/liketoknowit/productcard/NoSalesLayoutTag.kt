package com.cyrorio.liketoknowit.productcard

/**
 * View tag of a sale area that shows no sale, so touches on it go to the carousel.
 */
class NoSalesLayoutTag
