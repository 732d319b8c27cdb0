/*
 * What compose views hosted in XML layouts share: a state that can be set and a side-effect
 * callback.
 */
package com.cyrorio.liketoknowit.compose.interfaces

/**
 * A compose view placed in an XML layout: xmlViewState is what its content draws, and
 * xmlViewSideEffect runs after each composition.
 */
interface IXmlComposeView<T> {
    var xmlViewState: T
    val xmlViewSideEffect: () -> Unit
}
