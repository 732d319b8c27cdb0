/*
 * Shows a no-network snackbar with a settings action over an empty scaffold. Whether it shows is
 * derived from the view model's network flag and a local dismissed flag. A LaunchedEffect keyed on
 * that result displays the snackbar and records how it ended in the dismissed flag.
 */
package com.cyrorio.liketoknowit.compose.splash

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.cyrorio.liketoknowit.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreenComposable(state: SplashScreenVM, refresh: String) {

    val context = LocalContext.current

    val noNetwork = stringResource(R.string.no_network)
    val settings = stringResource(R.string.settings)
    val snackbarHostState = remember { SnackbarHostState() }
    val dismissedSnackbar = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val showSnackbar = SplashOfflineSnackbarGate.shouldShow(
        state.isNetworkAvailable.value,
        dismissedSnackbar.value,
    )

    // Keyed on showSnackbar, so a change to it cancels the running coroutine, including a pending
    // showSnackbar call, and starts a new one.
    LaunchedEffect(showSnackbar) {
        if (!showSnackbar) return@LaunchedEffect
        val result = snackbarHostState.showSnackbar(
            message = noNetwork,
            actionLabel = settings,
            duration = SnackbarDuration.Indefinite
        )
        when (result) {
            SnackbarResult.ActionPerformed -> {
                dismissedSnackbar.value = true
                state.openWirelessSettings(context)
                // Uses the remembered scope rather than the effect's, because setting
                // dismissedSnackbar can restart and cancel the effect; after 5000 ms the flag is
                // cleared so the snackbar may appear again.
                scope.launch {
                    delay(5000L)
                    dismissedSnackbar.value = false
                }
            }

            SnackbarResult.Dismissed -> dismissedSnackbar.value = true
        }
    }

    Scaffold(snackbarHost = { if (showSnackbar) SnackbarHost(snackbarHostState) }, content = { })


}
