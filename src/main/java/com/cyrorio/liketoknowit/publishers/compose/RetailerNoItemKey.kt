/*
 * A key function that returns null for any argument.
 */
package com.cyrorio.liketoknowit.publishers.compose

object RetailerNoItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?) = null
}
