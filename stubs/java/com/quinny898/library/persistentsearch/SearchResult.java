// Stand-in for com.quinny898.library.persistentsearch.SearchResult (PersistentSearch by
// Quinny898, not served: it was only ever a Sonatype snapshot).
package com.quinny898.library.persistentsearch;

import android.graphics.drawable.Drawable;

public class SearchResult {

    public String title;
    public Drawable icon;

    public SearchResult(String title, Drawable icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return title;
    }
}
