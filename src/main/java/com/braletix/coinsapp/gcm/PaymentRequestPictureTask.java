/*
 * Fetches a requestor's profile picture off the main thread and, once it arrives, posts the new
 * payment request notification through MessageReceivingService with that picture as its icon.
 */
package com.braletix.coinsapp.gcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.config.ImageUtils;

final class PaymentRequestPictureTask extends AsyncTask {

    final String message;
    final Intent intent;
    final MessageReceivingService service;

    PaymentRequestPictureTask(MessageReceivingService service, Intent intent, String message) {
        this.service = service;
        this.intent = intent;
        this.message = message;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        String uri = "https://graph.facebook.com/" + ((String[]) objects)[0] + "/picture/?height=250&width=250";
        return ImageUtils.downloadBitmap(uri);
    }

    @Override
    protected final void onPostExecute(Object object) {
        Bitmap profilePhoto = (Bitmap) object;
        // A failed download yields null, and then nothing is shown for this request.
        if (profilePhoto != null) {
            profilePhoto = ImageUtils.toNotificationIcon(profilePhoto);
            service.showNotification(service, intent, "Payment Request", message, profilePhoto);
        }
    }
}
