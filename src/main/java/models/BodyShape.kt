package models

/**
 * The same record the create-post screens read (publisher_flow.createpost.BodyShape).
 */
typealias BodyShape = com.cyrorio.liketoknowit.publisher_flow.createpost.BodyShape
