package com.cyrorio.liketoknowit.publishers

/**
 * Bus event of the shop filter: the "all media types" row was (un)checked.
 */
class AllMediaEvent(val isChecked: Boolean)
