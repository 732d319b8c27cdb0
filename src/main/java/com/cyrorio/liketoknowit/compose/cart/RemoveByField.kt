/*
 * Removes matching items from the list in place, reading the field through reflection.
 */
package com.cyrorio.liketoknowit.compose.cart

/**
 * Removes from the list every item whose field [fieldName] holds [value] (nothing for a null list
 * or an item without that field).
 */
fun <T : Any> MutableList<T>?.removeByField(fieldName: String, value: Any?) {
    this?.removeAll { item ->
        runCatching {
            // Only the item's own class is searched; a missing field gives null, which never
            // matches any value.
            item.javaClass.getDeclaredField(fieldName).apply { isAccessible = true }.get(item)
        }.getOrNull().let { it != null && it == value }
    }
}
