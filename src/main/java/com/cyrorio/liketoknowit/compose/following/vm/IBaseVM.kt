package com.cyrorio.liketoknowit.compose.following.vm

/**
 * Marks a screen's view model, which a host such as ComposableHostFragment holds and probes by
 * type for the actions it forwards.
 */
interface IBaseVM
