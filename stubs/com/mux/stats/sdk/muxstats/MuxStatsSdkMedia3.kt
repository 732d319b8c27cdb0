// Stand-in for Mux Data's media3 monitor (com.mux.stats.sdk.muxstats, video analytics service not
// available here). It keeps the customer data it is handed and sends nothing anywhere.
package com.mux.stats.sdk.muxstats

import android.content.Context
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.mux.stats.sdk.core.model.CustomerData
import com.mux.stats.sdk.core.model.CustomerVideoData

class MuxDataSdk {
    enum class LogcatLevel { NONE }
}

class MuxStatsSdkMedia3<P : Player>(
    val player: P,
    val envKey: String,
    customerData: CustomerData,
) {
    var customerData: CustomerData = customerData
        private set

    fun enableMuxCoreDebug(enable: Boolean, verbose: Boolean) {
    }

    fun videoChange(customerVideoData: CustomerVideoData) {
        customerData.customerVideoData = customerVideoData
    }

    fun updateCustomerData(customerData: CustomerData) {
        this.customerData = customerData
    }

    fun release() {
    }
}

fun ExoPlayer.monitorWithMuxData(
    context: Context,
    envKey: String,
    customerData: CustomerData,
    playerView: View? = null,
    customOptions: Any? = null,
    logLevel: MuxDataSdk.LogcatLevel = MuxDataSdk.LogcatLevel.NONE,
): MuxStatsSdkMedia3<ExoPlayer> = MuxStatsSdkMedia3(this, envKey, customerData)
