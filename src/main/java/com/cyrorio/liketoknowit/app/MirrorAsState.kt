package com.cyrorio.liketoknowit.app

import androidx.compose.runtime.mutableStateOf
import kotlin.reflect.KProperty

/**
 * Mirrors a variable, accessed through the given getter/setter, into a Compose state,
 * with synchronization across multiple threads.
 * If reading the internal state fails, the mirrored variable's value is returned.
 */
class MirrorAsState <T, U>(
    private val getMirroredVar: () -> U,
    private val setMirroredVar: (U) -> Unit
) {
    /**
     * Seeded from the mirrored variable once, when the delegate is created.
     */
    private val state = mutableStateOf(getMirroredVar())
    private fun getState() = state.value
    private fun setState(state: U) { this.state.value = state }

    @Synchronized
    operator fun getValue(thisRef: T, property: KProperty<*>): U {
        val value = getMirroredVar()
        // Always yields the mirrored variable's value, but reading state first lets Compose track
        // it as a dependency.
        return runCatching{ getState() }.getOrDefault(value).takeUnless { it != value } ?: value
    }
    @Synchronized
    operator fun setValue(thisRef: T, property: KProperty<*>, value: U) {
        // A failed read counts as null, so the state is then written unless value is null.
        val valueInFlow = runCatching{ getState() }.getOrNull()
        if (valueInFlow != value) runCatching{ setState(value) }
        // The setter runs only on a real change, which avoids redundant writes back to the source.
        if (getMirroredVar() != value) setMirroredVar(value)
    }
}
