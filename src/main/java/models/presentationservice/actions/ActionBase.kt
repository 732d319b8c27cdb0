/*
 * Empty serializable open base that ActionCreator and ActionDeals extend.
 */
package models.presentationservice.actions

import kotlinx.serialization.Serializable

@Serializable
open class ActionBase {

}
