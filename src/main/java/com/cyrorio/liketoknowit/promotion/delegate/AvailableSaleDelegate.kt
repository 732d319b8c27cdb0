/*
 * Default interface method that scans the sales from AvailableSale.instance and returns the first
 * one with a retailer detail whose trimmed id matches the trimmed retailer, ignoring case, or
 * null.
 */
package com.cyrorio.liketoknowit.promotion.delegate

import com.cyrorio.liketoknowit.patcher.AvailableSale
import common.Sales

interface AvailableSaleDelegate {
		fun getSale(retailer: String): Sales? {
    var retailerIdWithoutSpaces = retailer.trim()
    AvailableSale.instance.get(retailerIdWithoutSpaces).apply {
    	for (s in this) {
        for (d in s.retailerDetails) {
            if (d.retailerId?.trim().equals(retailerIdWithoutSpaces, ignoreCase = true)) {
                return s
            }
        }
    	}
    }
    return null
	}
}
