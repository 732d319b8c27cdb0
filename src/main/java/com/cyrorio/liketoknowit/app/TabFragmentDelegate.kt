package com.cyrorio.liketoknowit.app

/** Marks a fragment that is the root screen of a bottom-bar tab. */
interface TabFragmentDelegate
