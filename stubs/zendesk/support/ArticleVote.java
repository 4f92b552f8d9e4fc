// Stand-in for the Zendesk Support SDK's zendesk.support.ArticleVote (not served by Maven Central).
package zendesk.support;

public class ArticleVote {
}
