/*
 * Because onBackPressed is a var, holders can replace the back action later.
 */
package com.cyrorio.liketoknowit.compose.composablehostfragment

/** A view model whose screen runs onBackPressed when back is pressed. */
interface IOnBackPressed {
    var onBackPressed: () -> Unit
}
