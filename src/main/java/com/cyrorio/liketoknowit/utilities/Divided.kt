package com.cyrorio.liketoknowit.utilities

/** Marks a list row that is drawn with a divider below it. */
interface Divided
