package com.cyrorio.liketoknowit.featureflag.openfeature

/**
 * Persistent snapshot cache for OFREP flag values.
 */
interface OfrepFlagDiskCache {
    /**
     * Returns the last saved snapshot, keyed by flag key.
     */
    fun load(): Map<String, OfrepFlagValue>
    fun save(flags: Map<String, OfrepFlagValue>)
}
