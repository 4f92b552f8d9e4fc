/*
 * Copies the fields of a Help Center article into a serializable object, so the values can be kept
 * or passed on without holding the SDK article itself.
 */
package app.helpcenter.model;

import java.io.Serializable;
import java.util.Date;

import zendesk.support.Article;

public class ArticleItem implements Serializable {

    public final long id;
    public final String title;
    public final String body;
    public final Date createdAt;
    public final String authorName;
    public final boolean visible;
    public final String locale;
    public int upvoteCount;
    public int downvoteCount;

    public ArticleItem(Article article) {
        this.id = article.getId();
        this.title = article.getTitle();
        this.body = article.getBody();
        this.createdAt = article.getCreatedAt();
        this.authorName = (article.getAuthor() == null ? null : article.getAuthor().getName());
        // An article counts as not visible when its label names include "cannot_reach_out"; any
        // other set of labels leaves it visible.
        this.visible = !article.getLabelNames().contains("cannot_reach_out");
        this.upvoteCount = article.getUpvoteCount();
        this.downvoteCount = article.getDownvoteCount();
        this.locale = article.getLocale();
    }
}
