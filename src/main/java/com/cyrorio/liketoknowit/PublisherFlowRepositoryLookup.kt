/*
 * Each call to invoke fetches a PublisherFlowRepository from the Koin scope tied to the given
 * component. Because the class is a Function0, an instance can be passed wherever a
 * repository-producing lambda is expected, such as a lazy delegate.
 */
package com.cyrorio.liketoknowit

import android.content.ComponentCallbacks

import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Koin lookup for [PublisherFlowRepository] in the scope of [callbacks].
 */
class PublisherFlowRepositoryLookup(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<PublisherFlowRepository> {
    /**
     * Runs a fresh scope lookup on every call. A null qualifier selects the unqualified
     * definition. Koin throws if no matching definition exists.
     */
    override fun invoke(): PublisherFlowRepository = callbacks.getKoinScope().get(qualifier, parameters)
}
