/*
 * Counts cache hits, misses and updates, and keeps a whole-number hit percentage that hit and miss
 * refresh while trackRatio is true.
 */
package models.persistentcache

class CachePerformance {
    var ratio:Long = 0
    var hits:Long = 0
    var misses:Long = 0
    var requests:Long = 0
    var updates:Long = 0
    var trackRatio:Boolean = true

    fun hit() {
        requests += 1
        hits += 1
        if (trackRatio) {
            updateRatio()
        }
    }
    fun miss() {
        requests += 1
        misses += 1
        if (trackRatio) {
            updateRatio()
        }
    }
    fun update() {
        updates += 1
    }
    fun updateRatio() {
        // Divides in Float and truncates, so 2 hits of 3 requests gives 66; zero requests gives 0,
        // which avoids dividing by zero.
        ratio = if (requests>0) {
            (hits/requests.toFloat() * 100f).toLong()
        } else {
            0
        }
    }

    fun returnString():String {
        return "R:$ratio% / H:$hits / U:$updates / M:$misses"
    }
}
