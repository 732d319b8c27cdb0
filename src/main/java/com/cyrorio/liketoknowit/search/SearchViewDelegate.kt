/*
 * Lets a page read and change the term held by its search screen.
 */
package com.cyrorio.liketoknowit.search

/**
 * The search screen that holds the term its pages search for.
 */
interface SearchViewDelegate {
    fun setSearchTerm(searchTerm: String?)

    fun getSearchTerm(): String?
}
