/*
 * Loads the requestor's profile picture in the background and then has MessageReceivingService
 * post the payment reminder notification with that picture as its large icon.
 */
package com.braletix.coinsapp.gcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.config.ImageUtils;

final class ReminderPictureTask extends AsyncTask {

    final String message;
    final Intent intent;
    final MessageReceivingService service;

    ReminderPictureTask(MessageReceivingService service, Intent intent, String message) {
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
        // When no image comes back, the reminder is not posted.
        if (profilePhoto != null) {
            profilePhoto = ImageUtils.toNotificationIcon(profilePhoto);
            service.showNotification(service, intent, "Reminder", message, profilePhoto);
        }
    }
}
