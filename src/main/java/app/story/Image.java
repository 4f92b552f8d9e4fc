package app.story;

import java.io.Serializable;

public class Image implements Serializable {
    public String url;
    public String thumbnailUrl;

    /**
     * Only url (the story target's id) is set; thumbnailUrl (the target's name) stays null until assigned.
     */
    public Image(String thumbnailUrl) {
        this.url = thumbnailUrl;
    }
}
