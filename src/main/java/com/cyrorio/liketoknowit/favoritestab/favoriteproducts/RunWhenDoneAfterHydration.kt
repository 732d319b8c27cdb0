/*
 * Calls runWhenDone directly and synchronously, doing no hydration work of its own.
 */
package com.cyrorio.liketoknowit.favoritestab.favoriteproducts

fun runWhenDoneAfterHydration(runWhenDone: () -> Unit) {
    runWhenDone()
}
