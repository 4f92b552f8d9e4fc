/*
 * Serializable record of one user who liked a story, filled by Story.loadLikers.
 */
package app.story;

import java.io.Serializable;

public class Liker implements Serializable {
    public String socialProvider;
    public String socialId;
    public String name;
}
