/*
 * Holds the sale entries from ConfigSettings.newAvailableSales in a lazily created singleton and
 * answers which sales apply to given retailer ids. The config is re-read on construction, on every
 * firstSale read and on every get call, so the answers follow the current config.
 */
package com.cyrorio.liketoknowit.patcher

import android.content.Context
import common.ConfigSettings
import common.Sales
import timber.log.Timber

class AvailableSale private constructor() {

    private var sales: List<Sales>? = listOf()
    var firstSale: Sales? = null
        get() {
            // Re-reads the config before returning, so a stale value from an earlier read is never
            // returned.
            doInit()
            return field
        }
        private set

    companion object {
        private var cached: AvailableSale? = null

        val instance: AvailableSale
            get() {
                // Builds the object only on first access; later reads return the cached one.
                return cached ?: AvailableSale().also {
                    cached = it
                }
            }

        /** The same as [instance]; the context is not needed, the sales come from the config. */
        fun getInstance(context: Context? = null): AvailableSale = instance
    }

    init {
        doInit()
    }

    private fun doInit() {
        sales = ConfigSettings.newAvailableSales.sales

        firstSale = sales?.getOrNull(0)
    }

    fun get(retailerId: String): List<Sales> {
        return get(ArrayList<String>().also { it.add(retailerId) })
    }

    fun get(retailerId: List<String>): List<Sales> {
        doInit()

        val rids = ArrayList<Sales>()
        // trimmed ids, blank ones dropped
        val refinedInput = retailerId.mapNotNull {
            // For example [" abc ", "  "] becomes ["abc"], so padding and blank ids never affect
            // matching.
            it.trim().takeIf { trimmed -> trimmed.isNotEmpty() }
        }
        // A sale is kept if any of its trimmed retailer ids equals any input id, ignoring case:
        // input "ABC" matches a sale listing " abc".
        sales?.forEach { sale ->
            if (sale.retailerDetails
                        .map { it.retailerId?.trim() }
                        .any { refinedInput.any { targetRetailerId -> targetRetailerId.equals(it, true) } }) {
                rids.add(sale)
            }
        }

        // Logs only when ids were given and sales exist but none matched, so an empty config or
        // empty input stays silent.
        if (rids.isEmpty() && refinedInput.isNotEmpty() && (sales?.isNotEmpty() == true)) {
            Timber.d("AvailableSale: no sale match for retailerId(s) %s (config has %d sale(s))", refinedInput, sales?.size ?: 0)
        }

        return rids
    }
}
