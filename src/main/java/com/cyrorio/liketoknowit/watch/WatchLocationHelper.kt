/*
 * Reads device location for the Watch tab and keeps a string copy of the coordinates in
 * ApplicationStorage. lastKnownLocation only reads cached fixes across enabled providers and never
 * requests a new one. saveLastKnown and loadLastKnown share the two private keys, so a pair
 * written by one can be read back by the other.
 */
package com.cyrorio.liketoknowit.watch

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.content.ContextCompat

import applicationstorage.ApplicationStorage

import kotlin.Pair

private const val KEY_LAT = "watch_last_latitude"

private const val KEY_LON = "watch_last_longitude"

/**
 * Location helpers for the Watch tab: permission check, the newest last-known fix from the platform
 * [LocationManager], and a persisted copy of the last known coordinates.
 */
object WatchLocationHelper {

    fun hasLocationPermission(context: Context): Boolean {
        val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        // Either permission is enough, so coarse alone counts as granted.
        return fine || coarse
    }

    /**
     * Returns the most recent last-known fix among enabled providers, or null when none is available
     * or no location permission is granted.
     */
    fun lastKnownLocation(context: Context): Pair<Double, Double>? {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        var best: Location? = null
        for (provider in lm.getProviders(true)) {
            // The check runs inside the loop, so with no enabled providers the result is null
            // without any check. A denied permission returns null before getLastKnownLocation,
            // which would otherwise throw SecurityException.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED
            ) {
                return null
            }
            @Suppress("MissingPermission")
            val loc = lm.getLastKnownLocation(provider) ?: continue
            // Keeps the fix with the larger timestamp. For example, times 1000 and 5000 give the
            // 5000 fix, and on a tie the fix seen first stays.
            if (best == null || loc.time > best.time) {
                best = loc
            }
        }
        return best?.let { it.latitude to it.longitude }
    }

    fun saveLastKnown(storage: ApplicationStorage, lat: Double, lon: Double) {
        storage.saveString(KEY_LAT, lat.toString())
        storage.saveString(KEY_LON, lon.toString())
    }

    fun loadLastKnown(storage: ApplicationStorage): Pair<Double, Double>? {
        // A missing or blank value for either key gives null, and so does an unparseable number
        // below; both must parse to return a pair.
        val la = storage.loadString(KEY_LAT, "").string?.takeIf { it.isNotBlank() } ?: return null
        val lo = storage.loadString(KEY_LON, "").string?.takeIf { it.isNotBlank() } ?: return null
        return la.toDoubleOrNull()?.let { lat ->
            lo.toDoubleOrNull()?.let { lon -> lat to lon }
        }
    }
}
