/*
 * Supplies a LikesViewModel on demand by asking Koin at call time rather than at construction, so
 * nothing is resolved until the first invoke.
 */
package com.cyrorio.liketoknowit.compose.publishers.viewmodels

import com.cyrorio.liketoknowit.likes.ui.LikesViewModel

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LikesViewModelProvider(
  private val thisInject: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) : Lambda<LikesViewModel>(0), Function0<LikesViewModel> {
  /**
   * Each call repeats the scope choice and the lookup, so whether the same view model comes back
   * depends on its Koin definition.
   */
  public override fun invoke(): LikesViewModel {
    val component = this.thisInject
    // Use the component's own scope if it has one, otherwise the root scope
    val scope = if (component is KoinScopeComponent) {
      component.scope
    } else {
      component.getKoin().scopeRegistry.rootScope
    }

    // The parameters supplier, if one is given, is passed through so Koin can build constructor
    // arguments from it.
    return scope.get(Reflection.getOrCreateKotlinClass(LikesViewModel::class.java), qualifier, parameters)
  }
}
