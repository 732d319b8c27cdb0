/*
 * Lets code that takes a plain () -> String? read the profile id from PublisherFlowConfig,
 * returning a null id as it is.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.publisher_flow.module.PublisherFlowConfig

/**
 * Supplies the current profile id on demand, so each call reads the config's present value.
 */
internal class CurrentProfileIdProvider(private val config: PublisherFlowConfig) : () -> String? {
    override fun invoke() = config.currentProfileId
}
