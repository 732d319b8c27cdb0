/*
 * Declares an empty serializable type, which encodes as an empty JSON object.
 */
package models.createpost.response

import kotlinx.serialization.Serializable

@Serializable
class Classification()
