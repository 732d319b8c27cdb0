/*
 * Keeps one switch's checked state; StateFlow drops equal values, so setting the current value
 * again emits nothing to collectors.
 */
package models.flows.switchflow

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the checked state of one switch as a StateFlow, so the row showing the switch and the
 * screen reading it see the same value.
 */
class SwitchFlow(initialValue: Boolean = false) {
    private val _isChecked = MutableStateFlow(initialValue)
    val isChecked: StateFlow<Boolean> = _isChecked.asStateFlow()

    fun updateSwitchChecked(isChecked: Boolean) {
        _isChecked.value = isChecked
    }
}
