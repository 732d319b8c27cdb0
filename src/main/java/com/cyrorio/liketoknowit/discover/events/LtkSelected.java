/*
 * Carries a selected LtkWithPublisher plus optional context. Each constructor fills one subset of
 * the public fields and leaves the rest null, so which fields are set tells what kind of selection
 * happened.
 */
package com.cyrorio.liketoknowit.discover.events;

import com.cyrorio.liketoknowit.discover.model.LtkWithPublisher;
import com.cyrorio.liketoknowit.discover.model.Product;

public class LtkSelected {
    public String searchTerm = null;
    public String searchType = null;
    public Integer resultsIndex = null;
    public Product product = null;
    public LtkWithPublisher ltkWithPublisher = null;

    public LtkSelected(LtkWithPublisher ltkPublisher, Product chosenProduct) {
        this.ltkWithPublisher = ltkPublisher;
        this.product = chosenProduct;
    }

    /**
     * Search-result path: product stays null.
     */
    public LtkSelected(LtkWithPublisher ltkPublisher, String searchTerm, String searchType, Integer resultsIndex) {
        this.ltkWithPublisher = ltkPublisher;
        this.searchTerm = searchTerm;
        this.searchType = searchType;
        this.resultsIndex = resultsIndex;
    }

    public LtkSelected(LtkWithPublisher ltkWithPublisher) {
        this.ltkWithPublisher = ltkWithPublisher;
    }
}
