package com.jaldeza.prestashopgenericapp.models.product;

import com.jaldeza.prestashopgenericapp.models.home.Products;

/**
 * One product of a pack: the same product tile as the home lists' models.home.Products.
 */
public class Pack_items extends Products {
}
