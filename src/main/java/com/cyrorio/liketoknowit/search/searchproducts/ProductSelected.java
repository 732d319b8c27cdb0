/*
 * Carries one selected product's text in a single public mutable field.
 */
package com.cyrorio.liketoknowit.search.searchproducts;

public class ProductSelected {
    public String product;

    public ProductSelected(String product) {
        this.product = product;
    }
}
