/*
 * Displays one help-center article received through the intent. Unless it is an English article
 * viewed in English, it first fetches the article again from the Zendesk Support SDK in the
 * current app locale. A vote tap from the view overwrites the vote stored for the article id in
 * shared preferences, shifts the in-memory up and down counts based on the previous vote,
 * re-renders, and sends the vote to Zendesk, ignoring the result. viewUi is used right after
 * super.onCreate, so initViews has to have set it by then. The locale override set before the
 * fetch is cleared in onDestroy, and a chosen issue is handed to HelpCenterNavigator.
 */
package com.braletix.coinsapp.helpcenter.articles.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import app.ui.base.LanguageActivity;
import app.core.main.base.viewui.ViewUiArgs;
import app.helpcenter.articles.views.HelpCenterArticlesView;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.model.TicketSummary;
import app.helpcenter.navigation.HelpCenterNavigator;
import app.support.ticket.ZendeskTokenLoader;
import app.config.AppUtils;
import app.config.LocaleUtils;
import app.tree.TreeItem;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import zendesk.support.Article;
import zendesk.support.ArticleVote;
import zendesk.support.Support;

/**
 * Shows one help-center article with helpful/not-helpful voting and a language toggle. The view
 * reports a yes vote through onVoteYes and a no vote through onVoteNo.
 */
public class HelpCenterArticleActivity extends LanguageActivity implements HelpCenterArticlesView.Listener {

  public HelpCenterArticlesView viewUi;
  public ArticleItem article;
  public TreeItem issue;
  public TicketSummary transaction;

  /**
   * Static route back into renderArticle, used by the fetch callbacks to render whichever article
   * is current at that moment.
   */
  public static void refreshArticle(HelpCenterArticleActivity activity) {
    activity.renderArticle();
  }

  @Override
  public void initViews() {
    ViewUiArgs viewUiParams = getPresenter().getViewUiArgs();
    // Built with no parent container; onCreate installs its root view as the content view.
    viewUi = new HelpCenterArticleViewUiImpl(viewUiParams.lifecycleOwner, viewUiParams.inflater, null);
  }

  @Override
  public void initListeners() {

  }

  @Override
  public void onVoteNo() {
    // The previously stored vote is read before it is overwritten below, and it decides how the
    // counts move. A stored 1 with 10 up and 2 down becomes 9 up and 3 down, a stored 0 only adds
    // a downvote, and a repeated -1 leaves the counts alone.
    int articleVote = AppUtils.getArticleVote(this, article.id);
    viewUi.selectNoVote();
    long articleId = article.id;
    // Records -1 under the article id as a string key. apply updates the in-memory preferences at
    // once and writes to disk in the background, so a read right after sees the new value.
    SharedPreferences.Editor editor = getSharedPreferences("com.braletix.coinsasia.ARTICLE_VOTE_CACHE", Context.MODE_PRIVATE).edit();
    editor.putInt(String.valueOf(articleId), -1);
    editor.apply();
    if (articleVote == 1) {
      article.upvoteCount -= 1;
      article.downvoteCount += 1;
    } else if (articleVote == 0) {
      article.downvoteCount += 1;
    }
    renderArticle();
    // Without a Support provider the vote stays local, and only the stored value and the displayed
    // counts change.
    if (Support.INSTANCE.provider() != null) {
      Support.INSTANCE.provider().helpCenterProvider().downvoteArticle(article.id, new ZendeskCallback<ArticleVote>() {
        @Override
        public void onSuccess(ArticleVote result) {

        }

        @Override
        public void onError(ErrorResponse error) {
        }
      });
    }
  }

  /**
   * Needs article to be non-null; the toolbar title and the view both take the current article,
   * issue and transaction.
   */
  public final void renderArticle() {
    setStyledTitle(article.title, false);
    viewUi.showArticles(article, issue, transaction);
  }

  @Override
  public void onToggleLanguage() {
    clearPending();
    // Flips between the two languages, and any language other than Tagalog switches to Tagalog.
    if (LocaleUtils.isLanguage(this, "tagalog")) {
      setLanguage("english");
    } else {
      setLanguage("tagalog");
    }
  }

  @Override
  public void onVoteYes() {
    // Mirror of onVoteNo: switching from -1 moves one count from down to up, a stored 0 only
    // adds an upvote, and a repeated yes changes nothing.
    int articleVote = AppUtils.getArticleVote(this, article.id);
    viewUi.selectYesVote();
    long articleId = article.id;
    SharedPreferences.Editor editor = getSharedPreferences("com.braletix.coinsasia.ARTICLE_VOTE_CACHE", Context.MODE_PRIVATE).edit();
    editor.putInt(String.valueOf(articleId), 1);
    editor.apply();
    if (articleVote == -1) {
      article.downvoteCount -= 1;
      article.upvoteCount += 1;
    } else if (articleVote == 0) {
      article.upvoteCount += 1;
    }
    renderArticle();
    if (Support.INSTANCE.provider() != null) {
      Support.INSTANCE.provider().helpCenterProvider().upvoteArticle(article.id, new ZendeskCallback<ArticleVote>() {
        @Override
        public void onSuccess(ArticleVote result) {

        }

        @Override
        public void onError(ErrorResponse error) {
        }
      });
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(viewUi.getView());
    setSupportActionBar(viewUi.getToolbar());
    setHomeUpVisible(true);

    // Missing extras leave these fields null; a null issue makes the view hide its more-help
    // section once the page loads.
    article = (ArticleItem) getIntent().getSerializableExtra("article");
    issue = (TreeItem) getIntent().getSerializableExtra("issue");
    transaction = (TicketSummary) getIntent().getSerializableExtra("transaction");

    // An English article shown while the app language is English needs no refetch
    if (article != null && article.locale != null && article.locale.equals("en-us") &&
            getLanguageName().equals("English")) {
      renderArticle();
      return;
    }
    if (Support.INSTANCE.provider() != null) {
      // Asks the help center for the article in the app's current locale; this override on the
      // Support singleton is reset in onDestroy.
      Support.INSTANCE.setHelpCenterLocaleOverride(LocaleUtils.getCurrentLocale(this));
      Support.INSTANCE.provider().helpCenterProvider().getArticle(this.article.id, new ZendeskCallback<Article>() {
        @Override
        public void onError(ErrorResponse error) {
          // On failure the article from the intent is rendered as it arrived.
          refreshArticle(HelpCenterArticleActivity.this);
        }

        @Override
        public void onSuccess(Article result) {
          // The fetched article replaces the one from the intent, so its counts and locale come
          // from the server from here on.
          ArticleItem articleItem = new ArticleItem(result);
          HelpCenterArticleActivity activity = HelpCenterArticleActivity.this;
          activity.article = articleItem;
          refreshArticle(activity);
        }
      });
    } else {
      renderArticle();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    viewUi.onDestroy();
    // Removes the locale override so help-center requests made after this screen are not forced
    // into its locale.
    Support.INSTANCE.setHelpCenterLocaleOverride(null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onIssueSelected(TreeItem issue, TicketSummary transaction) {
    // A fresh token loader over the app's config service is passed to the navigator, which sends
    // the issue and transaction on.
    ZendeskTokenLoader tokenLoader = new ZendeskTokenLoader(getAppInstance().getComponent().getConfigService());
    new HelpCenterNavigator(this, tokenLoader)
            .sendIssue(issue, transaction);
  }
}
