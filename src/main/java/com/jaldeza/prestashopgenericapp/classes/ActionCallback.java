package com.jaldeza.prestashopgenericapp.classes;

/**
 * Another name for Callback2 (any number of result values), kept because MainActivity implements
 * it under this name; it adds nothing, so an ActionCallback is also a Callback2 (for example for
 * CountdownBannerAdapter, which casts its context to Callback2).
 */
public interface ActionCallback extends Callback2 {
}
