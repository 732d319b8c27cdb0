/*
 * Resolves an Api from Koin each time it is invoked, so it can stand wherever a () -> Api is
 * expected, such as a lazy delegate. The constructor values are reused on every call.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import common.api.Api

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ApiProvider(
  private val thisInject: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : Lambda<Api>(0), Function0<Api> {
  public override fun invoke(): Api {
    val component = this.thisInject
    // Use the component's own scope if it has one, otherwise the root scope
    val scope = if (component is KoinScopeComponent) {
      component.scope
    } else {
      component.getKoin().scopeRegistry.rootScope
    }

    // A null qualifier selects the unqualified definition, and Koin throws when no definition
    // matches.
    return scope.get(Reflection.getOrCreateKotlinClass(Api::class.java), qualifier, parameters)
  }
}
