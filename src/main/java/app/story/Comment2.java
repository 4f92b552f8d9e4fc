package app.story;

import java.io.Serializable;

/**
 * One comment as filled by Story.loadComments, where missing JSON keys become empty strings.
 */
public class Comment2 implements Serializable {
    public String createdAt;
    public String text;
    public String socialProvider;
    public String socialId;
    public String name;
}
