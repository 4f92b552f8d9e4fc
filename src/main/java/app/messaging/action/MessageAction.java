/*
 * Plain holder for a message's title, image, action target, body, id and launch Intent.
 */
package app.messaging.action;

import android.content.Intent;

public class MessageAction {
    public String title;
    public String imageUrl;
    public String actionUrl;
    public String message;
    public String messageId;
    public Intent intent;
}
