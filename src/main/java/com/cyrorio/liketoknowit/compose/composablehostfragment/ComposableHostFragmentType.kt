/*
 * There is only one value, OTHER, and its tracking name is null.
 */
package com.cyrorio.liketoknowit.compose.composablehostfragment

/**
 * What a [ComposableHostFragment] shows; handed in its arguments under "type" so it survives the
 * fragment being recreated. [trackingName] is the screen name the fragment reports (null: none of
 * its own).
 */
enum class ComposableHostFragmentType(val trackingName: String?) {
    OTHER(null),
}
