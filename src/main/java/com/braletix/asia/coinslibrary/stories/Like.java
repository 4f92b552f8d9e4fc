/*
 * Serializable like entry; StoryItem.loadLikes fills all three fields from each likes element.
 */
package com.braletix.asia.coinslibrary.stories;

import java.io.Serializable;

public class Like implements Serializable {
    public String socialProvider;
    public String socialId;
    public String name;
}
