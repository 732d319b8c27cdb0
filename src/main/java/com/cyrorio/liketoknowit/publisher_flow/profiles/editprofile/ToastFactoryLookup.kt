/*
 * Resolves a ToastFactory from the Koin scope of the given component whenever invoked, using the
 * optional qualifier and lazily built parameters.
 */
package com.cyrorio.liketoknowit.publisher_flow.profiles.editprofile

import android.content.ComponentCallbacks
import com.cyrorio.liketoknowit.utilities.ToastFactory
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class ToastFactoryLookup(
  private val callbacks: ComponentCallbacks,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) :
    Function0<ToastFactory> {

  /**
   * Nothing is cached here, so every call performs a fresh scope lookup.
   */
  override fun invoke(): ToastFactory {
    return callbacks.getKoinScope().get<ToastFactory>(ToastFactory::class,
        qualifier, parameters)
  }
}
