package com.jaldeza.prestashopgenericapp.callbacks;

/**
 * Cart quantity changes made with a product tile's stepper, given as product id and new quantity.
 */
public interface StringPairChecker {
    boolean onQuantityIncreased(String productId, String quantity);

    boolean onQuantityDecreased(String productId, String quantity);

    boolean onQuantityEntered(String productId, String quantity);
}
