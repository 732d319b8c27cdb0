/*
 * Serializable class with no fields, so it carries no comment data.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import kotlinx.serialization.Serializable

@Serializable
class Comment: java.io.Serializable
