/*
 * Converts commission offers from a profile response into CommissionRule values for the store.
 */
package com.cyrorio.liketoknowit.publisher_flow.brandinsights.commission

import models.CommissionOffer
import models.CommissionProfileResponse

internal fun CommissionOffer.toCommissionRuleOrNull(): CommissionRule? {
  // An offer without an advertiser ID yields null, so toCommissionRules drops it through
  // mapNotNull.
  val id = getAdvertiserIdOrNull() ?: return null
  return CommissionRule(
      advertiserId = id,
      tierCode = tierCode,
      rateType = rateType,
      rateValue = rateValue,
  )
}

internal fun CommissionProfileResponse.toCommissionRules(): List<CommissionRule> =
    offers.mapNotNull { it.toCommissionRuleOrNull() }
