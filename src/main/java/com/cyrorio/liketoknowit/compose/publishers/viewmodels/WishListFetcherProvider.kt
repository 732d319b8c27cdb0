/*
 * Wraps a Koin lookup of WishListFetcher in a zero-argument function, so callers can defer
 * resolution until the fetcher is needed. Nothing is cached here, so every invoke repeats the
 * lookup.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.wishcollection.api.WishListFetcher

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class WishListFetcherProvider(
  private val thisInject: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : Lambda<WishListFetcher>(0), Function0<WishListFetcher> {
  public override fun invoke(): WishListFetcher {
    val component = this.thisInject
    // Use the component's own scope if it has one, otherwise the root scope
    val scope = if (component is KoinScopeComponent) {
      // A scoped component resolves through its own scope, so definitions bound to that scope can
      // be reached.
      component.scope
    } else {
      component.getKoin().scopeRegistry.rootScope
    }

    // The KClass key and the qualifier together select which definition is returned.
    return scope.get(Reflection.getOrCreateKotlinClass(WishListFetcher::class.java),
        qualifier, parameters)
  }
}
