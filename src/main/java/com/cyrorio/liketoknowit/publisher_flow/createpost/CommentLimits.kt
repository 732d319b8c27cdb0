/*
 * Empty Serializable class that holds no limit values or fields.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import kotlinx.serialization.Serializable

@Serializable
class CommentLimits: java.io.Serializable
