/*
 * Key function that gives null for every item, whatever it is.
 */
package com.cyrorio.liketoknowit.compose.comments

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
