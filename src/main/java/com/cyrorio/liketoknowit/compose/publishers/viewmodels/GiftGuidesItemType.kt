/*
 * Checks the index against items, then always gives a null content type.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

class GiftGuidesItemType(
    private val items: List<Any>
) : Function1<Int, Any?> { override fun invoke(index: Int): Any? { items[index]; return null } }
