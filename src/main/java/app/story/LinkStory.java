/*
 * Story subtype adding a link's title, description and URL to the base fields.
 */
package app.story;

import java.io.Serializable;

public class LinkStory extends Story implements Serializable {
    public String linkTitle;
    public String linkDescription;
    public String linkUrl;
}
