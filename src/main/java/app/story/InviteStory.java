/*
 * Story subtype whose constructor sets type to INVITE_FRIENDS and adds an invite message.
 */
package app.story;

import java.io.Serializable;

public class InviteStory extends Story implements Serializable {
    public String inviteMessage;

    public InviteStory() {
        type = Story.INVITE_FRIENDS;
    }
}
