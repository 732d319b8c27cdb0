/*
 * Holds the active feature flags as one list, which starts empty until a caller assigns it.
 */
package models

import org.koin.core.component.KoinComponent

class FeatureFlags: KoinComponent {
    var activeFeatureFlags: List<FeatureFlag> = listOf()
}
