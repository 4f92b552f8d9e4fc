/*
 * Hands the widget's list a factory that supplies its rows, built on the application context.
 */
package com.braletix.coinsapp.widget.crypto.full;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.crypto.widget.CryptoWidgetFactory;

public class CryptoListingWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CryptoWidgetFactory(getApplicationContext());
    }
}
