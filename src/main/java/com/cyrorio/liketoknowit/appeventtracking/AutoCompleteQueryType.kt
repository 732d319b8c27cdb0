/*
 * Query types that globalSearchZeroPlusResults logs when not NONE; slug lowercases a name, e.g.
 * RECENT gives "recent".
 */
package com.cyrorio.liketoknowit.appeventtracking

enum class AutoCompleteQueryType {
	NONE,
	TYPED,
	SUGGESTED,
	RECENT;

	val slug: String get() = this.name.lowercase()
}
