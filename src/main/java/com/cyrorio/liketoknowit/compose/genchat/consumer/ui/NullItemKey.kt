/*
 * A key function that ignores its argument and always returns null.
 */
package com.cyrorio.liketoknowit.compose.genchat.consumer.ui

private object NullItemKey : (Any) -> Any? {
    override fun invoke(idx: Any) : Any? {
        return null
    }
}
