/*
 * Downloads a requestor's profile picture in the background and, if an image arrives, has
 * MessageReceivingService post the declined payment request notification with it as the large
 * icon.
 */
package com.braletix.coinsapp.gcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.config.ImageUtils;

final class PaymentRequestDeclinedPictureTask extends AsyncTask {

    final String message;
    final Intent intent;
    final MessageReceivingService service;

    PaymentRequestDeclinedPictureTask(MessageReceivingService service, Intent intent, String message) {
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
        // If the download returns no image, no notification is posted at all.
        if (profilePhoto != null) {
            profilePhoto = ImageUtils.toNotificationIcon(profilePhoto);
            service.showNotification(service, intent, "Payment Request Declined", message, profilePhoto);
        }
    }
}
