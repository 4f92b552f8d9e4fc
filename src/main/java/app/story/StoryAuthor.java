/*
 * Serializable story author data; the constructor sets only displayName, so name, socialId and
 * avatarUrl stay null.
 */
package app.story;

import java.io.Serializable;

public class StoryAuthor implements Serializable {
    public String name;
    public String socialId;
    public String displayName;
    public String avatarUrl;

    public StoryAuthor(String title) {
        displayName = title;
    }
}
