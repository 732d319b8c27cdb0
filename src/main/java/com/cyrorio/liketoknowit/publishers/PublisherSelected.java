/*
 * Carries a chosen publisher, with an optional search term and search type that stay null when the
 * one-argument constructor is used.
 */
package com.cyrorio.liketoknowit.publishers;

import com.cyrorio.liketoknowit.publishers.model.Publisher;

public class PublisherSelected {
    public Publisher publisher;
    public String searchTerm = null;
    public String searchType = null;

    public PublisherSelected(Publisher publisher) {
        this.publisher = publisher;
    }

    public PublisherSelected(Publisher publisher, String searchTerm, String searchType) {
        this.publisher = publisher;
        this.searchTerm = searchTerm;
        this.searchType = searchType;
    }
}
