package com.jaldeza.prestashopgenericapp.callbacks;

/**
 * Receives the position of the drawer menu row that was clicked.
 */
public interface MenuClickListener {
    void onMenuItemSelected(int position);
}
