/*
 * Defines the closed set of navigation actions. Each one is a data class that carries only the
 * values its action needs, so a `when` over them can be exhaustive.
 */
package com.cyrorio.liketoknowit.bukimi

import com.cyrorio.liketoknowit.bukimi.createpostpayload.BukimiCreatePostPayload

sealed interface BukimiNavigationEvent {
    data class Navigate(
        val route: NavigateItem
    ) : BukimiNavigationEvent

    /**
     * Carries the cookie attributes as plain values. Only expires may be null, and nothing here
     * checks the other fields.
     */
    data class StoreAsCookie(
        val name: String,
        val value: String,
        val domain: String,
        val path: String,
        val secure: Boolean,
        val expires: String?
    ) : BukimiNavigationEvent

    data class Open(
        val url: String
    ) : BukimiNavigationEvent

    data class RefreshAuth(
        val jsonContext: String
    ) : BukimiNavigationEvent

    data class CreateNewPost(
        val payload: BukimiCreatePostPayload
    ) : BukimiNavigationEvent

    data class SharePost(
        val payload: BukimiSharePostPayload
    ) : BukimiNavigationEvent
}
