/*
 * Applies the results of a prefix search to the screen. It sets the loader's empty-posts text
 * flag, stops the loader and marks the search done. It then pushes brands, query prefixes and
 * publishers to the UI, in that order.
 */
package com.cyrorio.liketoknowit.search.globalsearch

import com.cyrorio.liketoknowit.search.globalsearch.model.PublisherWithLtks
import com.cyrorio.liketoknowit.search.searchproducts.Queries
import models.brands.response.brand.Brand

private class GlobalSearchViewModelSearchPrefixesUpdate(
        private val viewModel: GlobalSearchViewModel,
  private val brands: List<Brand>,
  private val queries: Queries,
  private val publishers: List<PublisherWithLtks>
                                                       ) {
    suspend operator fun invoke() {
        viewModel.globalSearchScreenDelegate?.loader?.also {
            // The search text is shown on empty posts only when both the query prefixes and the
            // publishers are empty; brands are not considered.
            if (queries.queries.isEmpty() && publishers.isEmpty()) {
                it.showSearchTextOnEmptyPosts = true
            } else {
                it.showSearchTextOnEmptyPosts = false
            }
            it.stopLoading()
        }
        viewModel.searchDone = true
        viewModel.updateUiWithBrandPrefixes(brands)
        viewModel.updateUiWithPrefixes(queries)
        viewModel.updateUiWithIncrementalPublishers(publishers)
    }
}
