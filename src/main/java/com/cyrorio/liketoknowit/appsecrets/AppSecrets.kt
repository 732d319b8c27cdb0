package com.cyrorio.liketoknowit.appsecrets

import org.json.JSONObject

object AppSecrets {

    /**
     * Volatile so a replacement object assigned on one thread is seen by readers on other threads.
     */
    @Volatile
    var jsonObject: JSONObject = JSONObject()

    fun fetchProperty(propertyString: String): String {
        // Read the volatile field once so the check and the lookup use the same object.
        val json = jsonObject
        // A missing key yields an empty string, so callers cannot tell an absent key from an empty
        // value.
        return if (json.has(propertyString)) json.get(propertyString).toString() else ""
    }
}
