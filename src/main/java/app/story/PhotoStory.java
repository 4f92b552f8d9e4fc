/*
 * Story subtype adding a single photo URL to the base story fields.
 */
package app.story;

import java.io.Serializable;

public class PhotoStory extends Story implements Serializable {
    public String photoUrl;
}
