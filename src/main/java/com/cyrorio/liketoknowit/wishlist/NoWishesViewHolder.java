/*
 * Empty-state row for the wish list: it inflates its layout, binds the discover button, and on a
 * tap posts a ShowFragmentEvent on the main bus. It carries no data, so bind does nothing.
 * Instances come only from the nested Creator, because the constructor is private.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyrorio.liketoknowit.R;
import com.cyrorio.liketoknowit.app.AbstractViewHolder;
import com.cyrorio.liketoknowit.app.ShowFragmentEvent;
import com.cyrorio.liketoknowit.app.ViewHolderCreator;
import com.cyrorio.liketoknowit.utilities.MainBus;

public class NoWishesViewHolder extends AbstractViewHolder<Void> {

    @BindView(R.id.discover_button)
    Button mDiscoverButton;

    private NoWishesViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater, parent, R.layout.no_wishes_empty_view_layout);
        // Must run before the listener is set, or mDiscoverButton is still null.
        ButterKnife.bind(this, itemView);

        mDiscoverButton.setOnClickListener(v -> {
            MainBus.sBus.post(new ShowFragmentEvent(3));
        });
    }


    @Override
    public void bind(final Void item, final Context context) {

    }

    /**
     * Lets an adapter build this holder without any item data.
     */
    public static class Creator implements ViewHolderCreator<Void>{
        @Override
        public NoWishesViewHolder create(final LayoutInflater inflater, final ViewGroup parent) {
            return new NoWishesViewHolder(inflater,parent);
        }
    }
}
