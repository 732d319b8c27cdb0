package com.cyrorio.liketoknowit.app

/** Marks a screen that takes part in showing the home screen's floating action button. */
interface FloatingActionButtonDelegate
