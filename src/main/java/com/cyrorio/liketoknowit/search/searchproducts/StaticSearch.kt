/*
 * Loads search terms once from a JSON asset named by a string resource and serves them through one
 * shared instance. getInstance sets FILENAME before constructing, because init reads the asset at
 * once. Shuffling reorders that shared list, so get then returns a different leading subset.
 */
package com.cyrorio.liketoknowit.search.searchproducts

import android.content.Context

import com.cyrorio.liketoknowit.R

import java.io.BufferedReader
import java.io.InputStreamReader

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

class StaticSearch private constructor(context: Context) {

    companion object {
        private var instance: StaticSearch? = null
        lateinit var FILENAME: String

        const val JSON_ARRAY_KEY = "search_terms"
        const val MAX_STATIC_SEARCH_TERMS = 6

        fun getInstance(context: Context): StaticSearch {
            if(instance == null) {
                FILENAME = context.resources.getString(R.string.static_product_search_terms)
                instance = StaticSearch(context)
            }
            return instance!!
        }
    }

    private val list: MutableList<String> = mutableListOf()

    init {
        read(context)
    }

    /**
     * Only JSONException is caught: it is logged, and any terms added before it stay in the list.
     */
    private fun read(context: Context) {
        try {
            val jsonString = context.assets.open(FILENAME).bufferedReader().use { it.readText() }
            val jsonObject = JSONObject(jsonString)
            val jsonArray = jsonObject.getJSONArray(JSON_ARRAY_KEY)
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.get(i)
                list.add(item.toString())
            }
        } catch (e: JSONException) {
            Timber.e("Error reading static product search terms file")
        }
    }

    fun shuffle() {
        list.shuffle()
    }

    fun get(): List<String> {
        // Returns up to six terms; for example, an asset holding four terms yields all four.
        return list.take(MAX_STATIC_SEARCH_TERMS)
    }

    fun getAll(): List<String> {
        // Returns the instance's own list rather than a copy, so it reflects later shuffles.
        return list
    }
}
