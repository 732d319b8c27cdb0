package com.cyrorio.liketoknowit.publishers

/**
 * Bus event of the shop filter: the "all retailers" row was (un)checked.
 */
class AllRetailerEvent(val isChecked: Boolean)
