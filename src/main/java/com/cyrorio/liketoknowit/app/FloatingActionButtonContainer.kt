package com.cyrorio.liketoknowit.app

/** Marks a container screen whose pages share the floating action button. */
interface FloatingActionButtonContainer
