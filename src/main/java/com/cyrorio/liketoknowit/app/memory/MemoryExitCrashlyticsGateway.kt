/*
 * Abstracts the Crashlytics calls used for memory-exit reporting: typed custom keys plus non-fatal
 * recording.
 */
package com.cyrorio.liketoknowit.app.memory

interface MemoryExitCrashlyticsGateway {
    fun setStringKey(key: String, value: String)
    fun setIntKey(key: String, value: Int)
    fun setLongKey(key: String, value: Long)
    fun setBooleanKey(key: String, value: Boolean)
    fun recordNonFatal(throwable: Throwable)
}
