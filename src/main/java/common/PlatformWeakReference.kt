/*
 * Wraps java.lang.ref.WeakReference so that holding a registered object does not keep it alive.
 */
package common

import java.lang.ref.WeakReference

/**
 * A weak reference to a registered object; get() is null once it has been collected.
 */
class PlatformWeakReference<T : Any>(referred: T) {
    private val reference = WeakReference(referred)

    fun get(): T? = reference.get()
}
