package com.jaldeza.prestashopgenericapp.models.home;

/**
 * "topbanner" entry of the home response. No member of it is read by the app, so it holds no fields.
 */
public class Topbanner {
}
