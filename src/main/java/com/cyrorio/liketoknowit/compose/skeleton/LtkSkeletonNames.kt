package com.cyrorio.liketoknowit.compose.skeleton

/** The pill shape of skeleton placeholders under the name the skeleton screens read. */
val ltkSkeletonPillShape = LtkSkeletonPillShape
