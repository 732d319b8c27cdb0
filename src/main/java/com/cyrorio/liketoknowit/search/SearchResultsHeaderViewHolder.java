/*
 * Header row shown above search results. It inflates search_results_header_list_item and binds no
 * data, so everything it shows comes from the layout. It can only be built through the nested
 * Creator, which the adapter picks for its results-header view type, because the constructor is
 * private.
 */
package com.cyrorio.liketoknowit.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.utilities.Divided;

public class SearchResultsHeaderViewHolder extends AbstractViewHolder<String> implements Divided {

    private SearchResultsHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.search_results_header_list_item);
    }

    /**
     * Ignores item and context, so the header looks the same for every query.
     */
    @Override
    public void bind(String item, Context context) { }

    public static class Creator implements ViewHolderCreator<String> {

        public Creator() {}

        @Override
        public SearchResultsHeaderViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new SearchResultsHeaderViewHolder(inflater, parent);
        }
    }
}
