/*
 * Compares two lists of LtkWithProduct for RecyclerView's DiffUtil. Items match by product id,
 * ignoring case. Contents match only when the wished flag, the details flag and the presence of an
 * LTK also agree. A null list counts as empty when sizes are reported.
 */
package com.cyrorio.liketoknowit.wishlist;

import android.support.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

public class WishListDiffCallback extends DiffUtil.Callback {
    private final List<LtkWithProduct> mOldWishList;
    private final List<LtkWithProduct> mNewWishList;

    public WishListDiffCallback(List<LtkWithProduct> oldWishList, List<LtkWithProduct> newWishList) {
        this.mOldWishList = oldWishList;
        this.mNewWishList = newWishList;
    }

    @Override
    public int getOldListSize() {
        // Null counts as size 0, so DiffUtil never asks for items of a null list.
        return mOldWishList != null ? mOldWishList.size() : 0;
    }

    @Override
    public int getNewListSize() {
        return mNewWishList != null ? mNewWishList.size() : 0;
    }

    @Override
    public boolean areItemsTheSame(final int oldItemPosition, final int newItemPosition) {
        LtkWithProduct oldLtk = mOldWishList.get(oldItemPosition);
        LtkWithProduct newLtk = mNewWishList.get(newItemPosition);
        // Case-insensitive, so "A1" and "a1" count as one item; the old item's id must be
        // non-null.
        return oldLtk.product.getId().equalsIgnoreCase(newLtk.product.getId());
    }

    @Override
    public boolean areContentsTheSame(final int oldItemPosition, final int newItemPosition) {

        LtkWithProduct oldWishedProduct = mOldWishList.get(oldItemPosition);
        LtkWithProduct newWishedProduct = mNewWishList.get(newItemPosition);

        return oldWishedProduct.product.getId().equalsIgnoreCase(newWishedProduct.product.getId()) &&
                oldWishedProduct.product.isWishedFor() == newWishedProduct.product.isWishedFor() &&
                oldWishedProduct.product.hasDetails() == newWishedProduct.product.hasDetails() &&
                oldWishedProduct.hasLtk() == newWishedProduct.hasLtk();
    }

    @Nullable
    @Override
    public Object getChangePayload(final int oldItemPosition, final int newItemPosition) {
        // Returns the default payload, so any change rebinds the whole row.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
