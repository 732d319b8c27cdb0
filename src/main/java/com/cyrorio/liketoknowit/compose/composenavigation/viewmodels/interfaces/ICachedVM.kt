package com.cyrorio.liketoknowit.compose.composenavigation.viewmodels.interfaces

/** Marks a view model that ComposeNavVMCache keeps between visits of its screen. */
interface ICachedVM
