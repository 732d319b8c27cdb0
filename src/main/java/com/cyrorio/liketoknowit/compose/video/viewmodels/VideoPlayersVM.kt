/*
 * Extensions read the media URI from a Mux-wrapped player, Player, PlayerView, CreatorVideoVM or
 * string, with the wrappers delegating to the Player form; miniUrl keeps only the first five
 * characters of the path.
 */
package com.cyrorio.liketoknowit.compose.video.viewmodels

import android.net.Uri
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.cyrorio.liketoknowit.app.KotlinExtensions
import com.cyrorio.liketoknowit.video.MuxStatsSdkMedia3ExoPlayer
import models.flows.video.viewmodels.CreatorVideoVM

object VideoPlayersVM {
    const val HTTPS = "https://"

    fun MuxStatsSdkMedia3ExoPlayer.miniUrl(): String? = player.miniUrl()
    /**
     * A path such as "/v/abc.m3u8" becomes "/v/ab".
     */
    fun Player.miniUrl(): String? = this.currentMediaItem?.localConfiguration?.uri?.path?.take(5)
    fun PlayerView.miniUrl(): String? = player?.miniUrl()
    /**
     * Gives "-null-" for a null view model and also when the parsed path is null, because the
     * elvis catches both cases.
     */
    fun CreatorVideoVM?.miniUrl(): String = this?.let { it.mediaObject?.mediaCdnUrl.orEmpty().miniUrl() } ?: "-null-"
    fun String.miniUrl(): String? = KotlinExtensions.tryCatch({ null }) { Uri.parse(this).path?.take(5) }

    fun MuxStatsSdkMedia3ExoPlayer.mediaUrl(): Uri? = player.mediaUrl()
    fun Player.mediaUrl(): Uri? = currentMediaItem?.localConfiguration?.uri
    fun PlayerView.mediaUrl(): Uri? = player?.mediaUrl()
    fun CreatorVideoVM?.mediaUrl(): Uri? = this?.mediaObject?.mediaCdnUrl?.mediaUrl()
    fun String.mediaUrl(): Uri? = KotlinExtensions.tryCatch({ null }) {
        Uri.parse(this)
    }
}
