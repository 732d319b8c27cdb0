/*
 * Keeps the current commission rules in an atomically swapped read-only map keyed by advertiser
 * ID; load replaces the whole map, clear empties it, and each lookup reads one snapshot.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission

import java.util.concurrent.atomic.AtomicReference

internal object CommissionProfileStore {
  private val rulesByAdvertiserId = AtomicReference<Map<String, CommissionRule>>(emptyMap())

  /** Advertiser IDs you are enrolled with (call after [load]). */
  fun getEnrolledAdvertiserIds(): Set<String> = rulesByAdvertiserId.get().keys

  fun load(rules: List<CommissionRule>) {
    // associateBy keeps the last rule when two rules share an advertiser ID.
    rulesByAdvertiserId.set(rules.associateBy { it.advertiserId })
  }

  fun clear() {
    rulesByAdvertiserId.set(emptyMap())
  }

  fun isEligible(advertiserId: String): Boolean =
      advertiserId.isNotBlank() && rulesByAdvertiserId.get().containsKey(advertiserId)

  fun commissionRule(advertiserId: String): CommissionRule? =
      rulesByAdvertiserId.get()[advertiserId]

  fun firstEligibleAdvertiserId(advertiserIds: List<String>): String? {
    // Reading the reference once means every check below sees the same map, even if load runs at
    // the same time.
    val map = rulesByAdvertiserId.get()
    if (map.isEmpty()) return null
    return advertiserIds.firstOrNull { it.isNotBlank() && map.containsKey(it) }
  }
}
