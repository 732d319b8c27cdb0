package com.cyrorio.liketoknowit.app

/** Asks the home screen to select the bottom-bar tab at [tabIndex]. */
class SelectNavTabEvent(val tabIndex: Int)
