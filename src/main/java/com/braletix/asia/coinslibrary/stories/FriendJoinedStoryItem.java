/*
 * Story item subtype adding only friendId; unlike InviteFriendsStoryItem it leaves type unset.
 */
package com.braletix.asia.coinslibrary.stories;

import java.io.Serializable;

public class FriendJoinedStoryItem extends StoryItem implements Serializable {
    public String friendId;
}
