/*
 * Holds the wishlist_products array; its element type is what WishlistItemFragment reads as
 * productInfo.
 */
package com.jaldeza.prestashopgenericapp.models.Wishlist;

/**
 * Root of the wishlist response.
 */
public class Main_Wishlist {

    private Wishlist_products[] wishlist_products;

    public Wishlist_products[] getWishlist_products() {
        return wishlist_products;
    }
}
