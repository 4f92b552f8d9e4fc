// Stand-in for the Zendesk Support SDK's zendesk.support.HelpCenterProvider (not served by Maven
// Central): no help center can be reached, so each call answers onError on the main thread.
package zendesk.support;

import com.zendesk.service.ErrorResponseAdapter;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class HelpCenterProvider {

    public void listArticles(ListArticleQuery query, ZendeskCallback<List<SearchArticle>> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }

    public void getArticle(Long articleId, ZendeskCallback<Article> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }

    public void upvoteArticle(Long articleId, ZendeskCallback<ArticleVote> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }

    public void downvoteArticle(Long articleId, ZendeskCallback<ArticleVote> callback) {
        ErrorResponseAdapter.postUnavailable(callback);
    }
}
