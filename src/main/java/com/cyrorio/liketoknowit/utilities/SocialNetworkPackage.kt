/*
 * Compile-time string constants, one Android package name per app, usable from Java as static
 * final fields.
 */
package com.cyrorio.liketoknowit.utilities

/** The package names of the apps that get a share text of their own. */
object SocialNetworkPackage {
    const val FACEBOOK = "com.facebook.katana"
    const val INSTAGRAM = "com.instagram.android"
    const val PINTEREST = "com.pinterest"
    const val X = "com.twitter.android"
    const val SNAPCHAT = "com.snapchat.android"
    const val GMAIL = "com.google.android.gm"
}
