/*
 * Holds a pair of float scale factors, one for the x axis and one for y.
 */
package com.cyrorio.liketoknowit.video.ui

data class CenterCropScale(val scaleX: Float, val scaleY: Float)
