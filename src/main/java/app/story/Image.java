package app.story;

import java.io.Serializable;

public class Image implements Serializable {
    public String url;
    public String thumbnailUrl;

    /**
     * Only the thumbnail is set; url stays null until assigned.
     */
    public Image(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
