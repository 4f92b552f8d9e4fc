package com.braletix.asia.coinslibrary.stories;

import java.io.Serializable;

/**
 * One comment on a story, filled in by StoryItem.loadComments or Story.loadComments.
 */
public class Comment implements Serializable {
    String id;
    public String socialProvider;
    public String socialId;
    public String name;
    public String text;
    public String createdAt;
}
