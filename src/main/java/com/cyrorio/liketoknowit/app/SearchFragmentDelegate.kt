package com.cyrorio.liketoknowit.app

/** Marks the fragment that hosts the search screens. */
interface SearchFragmentDelegate
