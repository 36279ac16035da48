package com.jaldeza.prestashopgenericapp.models.product;

import com.jaldeza.prestashopgenericapp.models.home.Products;

/**
 * One accessory of a product: the same product tile as the home lists' models.home.Products.
 */
public class Accessories_items extends Products {
}
