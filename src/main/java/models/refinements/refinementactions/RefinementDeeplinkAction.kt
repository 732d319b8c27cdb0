/*
 * Serializable action holding a deeplink string; it keeps the inherited no-op onClick.
 */
package models.refinements.refinementactions

import kotlinx.serialization.Serializable

@Serializable
data class RefinementDeeplinkAction(val deeplinkAction: String) : RefinementBase()
