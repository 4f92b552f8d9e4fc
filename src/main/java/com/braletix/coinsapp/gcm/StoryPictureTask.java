/*
 * Downloads the profile picture of the user who commented on or liked a story and then has
 * MessageReceivingService post the story notification with that picture as its large icon.
 */
package com.braletix.coinsapp.gcm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.config.ImageUtils;

final class StoryPictureTask extends AsyncTask {

    final String message;
    final Intent intent;
    final MessageReceivingService service;

    StoryPictureTask(MessageReceivingService service, Intent intent, String message) {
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
        // If no image is downloaded, the story notification is not posted.
        if (profilePhoto != null) {
            profilePhoto = ImageUtils.toNotificationIcon(profilePhoto);
            service.showNotification(service, intent, "Exampay Stories", message, profilePhoto);
        }
    }
}
