/*
 * Invokes the success callback directly and returns its Unit result.
 */
package com.cyrorio.liketoknowit.compose.creatorchat

fun publishCommunityMessageOnSuccess(onSuccess: () -> Unit) = onSuccess()
