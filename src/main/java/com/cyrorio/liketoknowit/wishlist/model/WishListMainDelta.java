/*
 * A wishlist page response that extends the LTK response with a wishes list. From that list it
 * derives LTK ids and product ids, and it collects the wished-for products.
 */
package com.cyrorio.liketoknowit.wishlist.model;

import com.google.gson.annotations.SerializedName;
import com.cyrorio.liketoknowit.discover.api.model.LtksMainDelta;
import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.discover.model.Product;

import java.util.ArrayList;
import java.util.List;

public class WishListMainDelta extends LtksMainDelta {

    @SerializedName("wishes")
    public List<Wish> wishes;

    @Override
    public String[] getLtkIds() {
        // Ids are deduplicated in first-seen order, so wishes with ltk ids a, b, a give [a, b].
        List<String> ltkIds = new ArrayList<>();
        for (int i = 0; i < wishes.size(); i++) {
            String ltkId = wishes.get(i).ltkId;
            if (!ltkIds.contains(ltkId)) {
                ltkIds.add(ltkId);
            }
        }
        return ltkIds.toArray(new String[0]);
    }

    public List<Product> getWishedForProducts() {
        List<Product> products = new ArrayList<>();
        List<LtkWithPublisher> ltks = getLtksWithPublisher(false);
        for (LtkWithPublisher ltk : ltks) {
            for (Product product : ltk.getProducts()) {
                // Only products flagged as wished for are kept, across every LTK in turn.
                if (product.isWishedFor()) {
                    products.add(product);
                }
            }
        }
        return products;
    }

    @Override
    public String[] getProductIds() {
        // One entry per wish in list order, with duplicates kept, unlike getLtkIds.
        String[] ids =  new String[wishes.size()];
        for (int i = 0; i < wishes.size(); i++) {
            ids[i] = wishes.get(i).productId;
        }
        return ids;
    }
}
