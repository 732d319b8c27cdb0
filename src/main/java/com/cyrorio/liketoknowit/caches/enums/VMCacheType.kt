/*
 * One kind: view models that should see follow changes.
 */
package com.cyrorio.liketoknowit.caches.enums

/** What a [com.cyrorio.liketoknowit.caches.VMCache] entry is kept for. */
enum class VMCacheType {
    FOLLOWS,
}
