/*
 * An empty record with no fields, serializable by kotlinx and by Java.
 */
package com.cyrorio.liketoknowit.publisher_flow.createpost

import kotlinx.serialization.Serializable

@Serializable
class TopComment : java.io.Serializable
