/*
 * Downloads the requestor's profile picture in the background and, when it returns, has
 * MessageReceivingService post the canceled payment request notification using that picture as its
 * icon.
 */
package com.braletix.coinsapp.gcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.config.ImageUtils;

final class RequestCanceledPictureTask extends AsyncTask {

    final String message;
    final Intent intent;
    final MessageReceivingService service;

    RequestCanceledPictureTask(MessageReceivingService service, Intent intent, String message) {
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
        // A null download result means no cancellation notification is posted.
        if (profilePhoto != null) {
            profilePhoto = ImageUtils.toNotificationIcon(profilePhoto);
            service.showNotification(service, intent, "Request Canceled", message, profilePhoto);
        }
    }
}
