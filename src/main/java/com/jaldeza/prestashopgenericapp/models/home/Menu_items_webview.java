package com.jaldeza.prestashopgenericapp.models.home;

/**
 * "menu_items_webview" entry of the home response. No member of it is read by the app, so it holds no fields.
 */
public class Menu_items_webview {
}
