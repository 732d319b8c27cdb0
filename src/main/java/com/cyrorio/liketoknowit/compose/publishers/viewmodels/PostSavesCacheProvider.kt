/*
 * Lazily fetches a PostSavesCache from Koin. The scope is chosen on each call, and the type is
 * then looked up with the stored qualifier and parameter supplier.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.likes.ui.PostSavesCache

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class PostSavesCacheProvider(
  private val thisInject: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : Lambda<PostSavesCache>(0), Function0<PostSavesCache> {
  public override fun invoke(): PostSavesCache {
    val component = this.thisInject
    // Use the component's own scope if it has one, otherwise the root scope
    val scope = if (component is KoinScopeComponent) {
      component.scope
    } else {
      // Falling back to the root scope lets a plain KoinComponent, which has no scope of its own,
      // still resolve the cache.
      component.getKoin().scopeRegistry.rootScope
    }

    // A missing definition shows up here as a Koin exception.
    return scope.get(Reflection.getOrCreateKotlinClass(PostSavesCache::class.java), qualifier, parameters)
  }
}
