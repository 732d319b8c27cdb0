/*
 * Declares a serializable class with no properties, so it encodes with no fields.
 */
package models.createpost.mediapayload

import kotlinx.serialization.Serializable

@Serializable
class NestedPayload
