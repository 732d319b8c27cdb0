/*
 * String constants naming the kinds of navigation transitions.
 */
package com.cyrorio.liketoknowit.app

object NavigationType{
    const val POPPED = "popped-to"
    const val PRESENTED = "presented"
    const val PUSHED = "pushed-to"
    const val SELECT_TAB = "tabbar-select"
}
