/*
 * Supplies the compressed crypto widget's list rows by giving each bound adapter a
 * CryptoWidgetViewsFactory built on the application context.
 */
package com.braletix.coinsapp.widget.crypto.compressed;

import android.content.Intent;
import android.widget.RemoteViewsService;

import app.widget.crypto.CryptoWidgetViewsFactory;

public class CryptoListingCompressedWidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CryptoWidgetViewsFactory(getApplicationContext());
    }
}
