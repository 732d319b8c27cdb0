/*
 * Supplies the feed list's footer row: the nested Creator builds a holder that inflates a fixed
 * footer layout. Binding never changes that layout.
 */
package com.cyrorio.liketoknowit.feed.ui.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;

/**
 * View Holder for the static footer of the feed list; it has nothing to bind.
 */
public class FeedFooterViewHolder extends AbstractViewHolder<String> {

    private FeedFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.feed_footer_list_item);
    }

    public static class Creator implements ViewHolderCreator<String> {
        @Override
        public FeedFooterViewHolder create(LayoutInflater inflater, ViewGroup parent) {
            return new FeedFooterViewHolder(inflater, parent);
        }
    }

    /**
     * Does nothing, so the footerId and context passed in are ignored and the footer looks the
     * same on every bind.
     */
    @Override
    public void bind(String footerId, Context context) {

    }
}
