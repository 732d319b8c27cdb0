/*
 * Resolves a PublisherFlowRepository from the Koin scope of the given component on each
 * invocation, forwarding the optional qualifier and parameter supplier.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import android.content.ComponentCallbacks
import com.cyrorio.liketoknowit.publisher_flow.PublisherFlowRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class PublisherRepositoryLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) :
    Function0<PublisherFlowRepository> {

  /**
   * Nothing is cached here, so each call repeats the scope lookup.
   */
  override fun invoke(): PublisherFlowRepository {
    return callbacks.getKoinScope().get<PublisherFlowRepository>(PublisherFlowRepository::class,
        qualifier, parameters)
  }
}
