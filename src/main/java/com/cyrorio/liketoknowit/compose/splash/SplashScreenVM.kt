/*
 * Holds splash state as Compose mutable state: a random refresh token and a network flag starting
 * true, read by the composable.
 */
package com.cyrorio.liketoknowit.compose.splash

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import java.util.UUID
import org.koin.core.component.KoinComponent

class SplashScreenVM : KoinComponent {
    var refresh = mutableStateOf(UUID.randomUUID().toString())

    val isNetworkAvailable: MutableState<Boolean> = mutableStateOf(true)

    fun openWirelessSettings(context: Context) {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
    }
}
