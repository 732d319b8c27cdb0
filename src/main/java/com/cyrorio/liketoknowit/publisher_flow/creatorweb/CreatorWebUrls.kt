/*
 * Builds web posting addresses from the selected environment's host plus the publish path, adding
 * a post id when one is given.
 */
package com.cyrorio.liketoknowit.publisher_flow.creatorweb

import com.cyrorio.liketoknowit.bukimi.createpostpayload.BukimiCreatePostPayload
import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig

/**
 * Addresses of the creator web app's posting pages, on the environment chosen in the debug menu
 * (production unless another one is forced).
 */
object CreatorWebUrls {

    enum class CreatorWebUrlEnvironment(val envName: String, val host: String) {
        PRODUCTION("production", "https://creator.collab-platform.example/")
    }

    private const val PUBLISH_PATH = "publish"

    /**
     * A forced name that matches no envName, or no forced name at all, falls back to PRODUCTION;
     * with one entry, the result is always PRODUCTION.
     */
    val environment: CreatorWebUrlEnvironment
        get() = PublisherFlowConfig.getForcedWebPostingEnv()
            ?.let { name -> CreatorWebUrlEnvironment.entries.firstOrNull { it.envName == name } }
            ?: CreatorWebUrlEnvironment.PRODUCTION

    /** The posting page; the page the web app is on while a post is being made. */
    val publish: String?
        get() = environment.host + PUBLISH_PATH

    /**
     * The page to create a post on, or to edit [postId] (else the post the web app asked for in
     * [payload]).
     */
    fun publishPost(postId: String?, payload: BukimiCreatePostPayload?): String? {
        val base = publish ?: return null
        // Blank ids count as absent: postId "" with a payload postId "42" gives the publish page
        // plus "/42", and both blank give the bare page.
        val id = postId?.takeIf { it.isNotBlank() } ?: payload?.postId?.takeIf { it.isNotBlank() }
        return if (id == null) base else "$base/$id"
    }
}
