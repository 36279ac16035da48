package com.jaldeza.prestashopgenericapp.models.home;

/**
 * "sproducts" entry of the home response. No member of it is read by the app, so it holds no fields.
 */
public class Sproducts {
}
