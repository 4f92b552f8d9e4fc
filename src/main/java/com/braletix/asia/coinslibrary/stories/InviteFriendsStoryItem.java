/*
 * Story item whose constructor presets type to "invite_friends"; inviteType stays null until
 * assigned.
 */
package com.braletix.asia.coinslibrary.stories;

import java.io.Serializable;

public class InviteFriendsStoryItem extends StoryItem implements Serializable {
    public InviteFriendsStoryItem()
    {
        type = "invite_friends";
    }

    public String inviteType;
}
