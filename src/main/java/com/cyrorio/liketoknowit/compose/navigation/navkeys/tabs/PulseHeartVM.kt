/*
 * Holds Compose snapshot state for a heart pulse: an on/off flag, a pause duration defaulting to
 * 2500 and a size of 26 dp. Readers recompose when these are assigned.
 */
package com.cyrorio.liketoknowit.compose.navigation.navkeys.tabs

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp

class PulseHeartVM() {

    var pulseHeart by mutableStateOf(false)
    var pulseHeartPauseDuration by mutableLongStateOf(2500L)
    var pulseHeartSize by mutableStateOf(26.dp)
}
