/*
 * Names autocomplete query kinds; slug lowercases the constant name, so TYPED gives "typed".
 */
package com.cyrorio.liketoknowit.appeventtracking.adapters.amplitude

enum class AutoCompleteQueryType {
    NONE, TYPED, SUGGESTED, RECENT;

    val slug: String
        get() = name.lowercase()
}
