// Stand-in for the Zendesk Support SDK's zendesk.support.HelpCenterProvider (not served by Maven
// Central): the help center's articles on the help desk (the stand-in server's, see HelpDeskConnection),
// listed by label, opened by id in the locale that Support is set to, and voted on.
package zendesk.support;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import zendesk.core.HelpDeskConnection;

public class HelpCenterProvider {

    public void listArticles(ListArticleQuery query, ZendeskCallback<List<SearchArticle>> callback) {
        // Only the query's label names reach the help desk here. The SDK's ListArticleQuery also
        // takes a locale, sorting and paging, which this stub has no fields for. A listing here
        // always uses the locale override, or else the device locale.
        String labels = query.labelNames == null ? "" : "?label_names=" + java.net.URLEncoder.encode(query.labelNames, java.nio.charset.StandardCharsets.UTF_8);
        HelpDeskConnection.call("GET", "api/v2/help_center/" + locale() + "/articles" + labels, null,
                new HelpDeskConnection.Reader<List<SearchArticle>>() {
                    @Override
                    public List<SearchArticle> read(JsonObject json) {
                        List<SearchArticle> found = new ArrayList<>();
                        for (JsonElement article : json.getAsJsonArray("articles")) {
                            found.add(new SearchArticle(article(article, json)));
                        }
                        return found;
                    }
                }, callback);
    }

    public void getArticle(Long articleId, ZendeskCallback<Article> callback) {
        HelpDeskConnection.call("GET", "api/v2/help_center/" + locale() + "/articles/" + articleId, null,
                new HelpDeskConnection.Reader<Article>() {
                    @Override
                    public Article read(JsonObject json) {
                        return article(json.get("article"), json);
                    }
                }, callback);
    }

    public void upvoteArticle(Long articleId, ZendeskCallback<ArticleVote> callback) {
        vote(articleId, "up", callback);
    }

    public void downvoteArticle(Long articleId, ZendeskCallback<ArticleVote> callback) {
        vote(articleId, "down", callback);
    }

    private void vote(Long articleId, String direction, ZendeskCallback<ArticleVote> callback) {
        HelpDeskConnection.call("POST", "api/v2/help_center/articles/" + articleId + "/" + direction, null,
                new HelpDeskConnection.Reader<ArticleVote>() {
                    @Override
                    public ArticleVote read(JsonObject json) {
                        return HelpDeskConnection.GSON.fromJson(json.get("vote"), ArticleVote.class);
                    }
                }, callback);
    }

    /** An article of an answer, with its author from the users sent beside it. */
    private static Article article(JsonElement json, JsonObject answer) {
        Article article = HelpDeskConnection.GSON.fromJson(json, Article.class);
        Map<Long, User> users = new HashMap<>();
        if (answer.has("users")) {
            for (JsonElement user : answer.getAsJsonArray("users")) {
                User u = HelpDeskConnection.GSON.fromJson(user, User.class);
                users.put(u.getId(), u);
            }
        }
        article.author = users.get(article.getAuthorId());
        return article;
    }

    /** The help center locale: Support's override, else the device's, as "en-us". */
    private static String locale() {
        Locale locale = Support.INSTANCE.helpCenterLocaleOverride != null ? Support.INSTANCE.helpCenterLocaleOverride : Locale.getDefault();
        return locale.toLanguageTag().toLowerCase(Locale.ROOT);
    }
}
