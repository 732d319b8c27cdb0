package com.cyrorio.liketoknowit;

/**
 * The build's constants, as the Android Gradle plugin generates them for the release build.
 * cacheTest turns on the test of the posts cache endpoints; it is off in release builds.
 */
public final class BuildConfig {
  public static final boolean cacheTest = false;

  private BuildConfig() {
  }
}
