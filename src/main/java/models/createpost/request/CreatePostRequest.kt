/*
 * Holds the request body for creating a post and converts it to and from JSON through the shared
 * explicitNullsFormat instance, so encoding and decoding use one configuration.
 */
package models.createpost.request

import common.explicitNullsFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Four properties carry snake_case JSON keys through SerialName; the rest use their Kotlin names
 * as keys.
 */
@Serializable
data class CreatePostRequest (

  @SerialName("accepted_copyright_terms" ) var acceptedCopyrightTerms : Boolean?           = null,
  var attributes               : ArrayList<Attributes> = arrayListOf(),
  var caption                  : String?               = null,
  var media                    : ArrayList<Media>      = arrayListOf(),
  var products                 : ArrayList<Products>   = arrayListOf(),
  @SerialName("profile_id"            ) var profileId            : String?               = null,
  @SerialName("share_url"             ) var shareUrl             : String?               = null,
  var title                    : String?               = null,
  var type                     : String?               = null

) {
  fun toJsonString(): String {
    // How nulls and defaults appear in the output depends on explicitNullsFormat's settings.
    return explicitNullsFormat.encodeToString(serializer(), this)
  }

  /**
   * Builds a new instance from the string; the receiver's own fields are neither read nor changed.
   */
  fun fromJsonString(jsonString: String): CreatePostRequest {
    return explicitNullsFormat.decodeFromString(serializer(), jsonString)
  }
}
