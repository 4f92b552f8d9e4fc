package com.braletix.coinsapp.cards;

import android.view.View;

/**
 * A card on the home feed: it builds its own view, and refresh() reloads what it shows.
 */
public interface Card {
    View getView();

    void refresh();
}
