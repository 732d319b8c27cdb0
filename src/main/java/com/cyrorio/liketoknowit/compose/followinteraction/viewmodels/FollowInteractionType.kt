/*
 * Chooses between the two follow button styles held in follow state.
 */
package com.cyrorio.liketoknowit.compose.followinteraction.viewmodels

enum class FollowInteractionType (){
    PILL,
    MINI
}
