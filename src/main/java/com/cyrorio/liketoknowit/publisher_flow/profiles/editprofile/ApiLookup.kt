/*
 * Resolves an Api from the Koin scope of the given component each time it is invoked, passing the
 * optional qualifier and parameter supplier through.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import android.content.ComponentCallbacks
import common.api.Api
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ApiLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) :
    Function0<Api> {

  override fun invoke(): Api {
    return callbacks.getKoinScope().get<Api>(Api::class,
        qualifier, parameters)
  }
}
