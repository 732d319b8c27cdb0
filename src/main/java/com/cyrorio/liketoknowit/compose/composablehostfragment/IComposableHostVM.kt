package com.cyrorio.liketoknowit.compose.composablehostfragment

/** Marks a view model that a ComposableHostFragment hosts. */
interface IComposableHostVM
