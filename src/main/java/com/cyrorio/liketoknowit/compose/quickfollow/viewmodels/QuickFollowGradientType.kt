/*
 * Gradient choice for QuickFollowVM.showGradient, whose default is REGULAR.
 */
package com.cyrorio.liketoknowit.compose.quickfollow.viewmodels

enum class QuickFollowGradientType{
    NONE,
    LIGHT,
    REGULAR
}
