package com.cyrorio.liketoknowit.app

/** Tells the home screen the user has seen the favorites, so their badge count starts again. */
class ResetWishCountEvent
