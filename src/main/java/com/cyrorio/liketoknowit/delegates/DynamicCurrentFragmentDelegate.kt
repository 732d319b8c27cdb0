package com.cyrorio.liketoknowit.delegates

/** Marks a fragment that is created at run time as the current page of its container. */
interface DynamicCurrentFragmentDelegate
