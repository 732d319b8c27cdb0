/*
 * Serializable class with no properties, so it carries no commenter data.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import kotlinx.serialization.Serializable

@Serializable
class Commenter: java.io.Serializable
