/*
 * Registers the splash screen view model for Koin injection.
 */
package com.cyrorio.liketoknowit.compose.splash

import org.koin.dsl.module

val splashModule = module {
  // single keeps one shared SplashScreenVM for the container's lifetime.
  single { SplashScreenVM() }
}
