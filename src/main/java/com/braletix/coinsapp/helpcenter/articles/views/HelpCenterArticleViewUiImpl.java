/*
 * Renders a help-center article into a WebView with a byline and a vote tally. Taps on the
 * language, yes and no buttons become calls on every registered listener. The vote stored for the
 * article decides which vote button appears selected. The more-help label, send-message button and
 * separator show only after the page reports full progress, and only for a visible article opened
 * with an issue; the button then hands the issue and transaction to the listeners.
 */
package com.braletix.coinsapp.helpcenter.articles.views;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import asia.coins.mobile.R;

import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import androidx.lifecycle.Lifecycle;

import app.helpcenter.articles.views.HelpCenterArticlesView;
import app.helpcenter.model.ArticleItem;
import app.helpcenter.model.TicketSummary;
import app.config.AppUtils;
import app.tree.TreeItem;

import java.text.DateFormat;
import java.util.Locale;

public class HelpCenterArticleViewUiImpl extends BaseLifecycleAwareObservableViewUi<HelpCenterArticlesView.Listener>
        implements HelpCenterArticlesView {

  public TextView titleView;

  public Toolbar toolbar;
  public WebView contentWebView;
  public ProgressBar progressBar;
  public Button sendMessageButton;
  public Button toggleLanguageButton;
  public View voteYesView;
  public View voteNoView;
  public TextView voteStatusView;
  public View moreHelpLabel;
  public View extraSeparator;
  public View extraContainer;

  @Override
  public int getLayoutResId() {
    return R.layout.viewui_helpcenter_view_article;
  }

  public HelpCenterArticleViewUiImpl(Lifecycle viewHost, LayoutInflater inflater, ViewGroup container) {
    super(viewHost, inflater, container);
    // Every view is looked up once here from the inflated layout; showArticles and setExtraVisible
    // read these fields later.
    toolbar = (Toolbar) findById(R.id.view_article_toolbar);
    contentWebView = (WebView) findById(R.id.view_article_content_webview);
    progressBar = (ProgressBar) findById(R.id.view_article_progress);
    extraContainer = findById(R.id.extra_container);
    sendMessageButton = (Button) findById(R.id.article_send_message);
    titleView = (TextView) findById(R.id.view_article_title);
    toggleLanguageButton = (Button) findById(R.id.view_article_toggle_language);
    voteYesView = findById(R.id.article_helpful_vote_yes);
    voteNoView = findById(R.id.article_helpful_vote_no);
    voteStatusView = (TextView) findById(R.id.article_helpful_vote_status);
    moreHelpLabel = findById(R.id.more_help_label);
    extraSeparator = findById(R.id.extra_separator);

    // A plain chrome client at first; showArticles replaces it with one that tracks load progress.
    contentWebView.setWebChromeClient(new WebChromeClient());
    // Article bodies are inserted as raw HTML, so scripts in them run.
    contentWebView.getSettings().setJavaScriptEnabled(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21 and up, compatibility mode lets the page load some plain-HTTP resources despite
      // its HTTPS base URL.
      contentWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    // Remote WebView debugging is turned on only for debuggable builds on API 19 and up. The
    // setting is static and applies to every WebView in the app.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
            && (contentWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // Each button broadcasts to all listeners, so with none registered a tap does nothing.
    toggleLanguageButton.setOnClickListener(v -> {
      for (HelpCenterArticlesView.Listener listener : getListeners()) {
        listener.onToggleLanguage();
      }
    });

    voteYesView.setOnClickListener(v -> {
      for (HelpCenterArticlesView.Listener listener : getListeners()) {
        listener.onVoteYes();
      }
    });

    voteNoView.setOnClickListener(v -> {
      for (HelpCenterArticlesView.Listener listener : getListeners()) {
        listener.onVoteNo();
      }
    });
  }

  /**
   * This only marks the yes vote as selected, and selectNoVote marks no. The vote handlers call
   * them right after a tap.
   */
  @Override
  public void selectYesVote() {
    voteNoView.setSelected(false);
    voteYesView.setSelected(true);
  }

  @Override
  public void selectNoVote() {
    voteNoView.setSelected(true);
    voteYesView.setSelected(false);
  }

  @Override
  public void showArticles(final ArticleItem article, final TreeItem issue, final TicketSummary transaction) {
    String author = article.authorName;
    String date = null;
    if (article.createdAt != null) {
      // Long date style in the device's default locale; without createdAt the byline is skipped.
      date = DateFormat.getDateInstance(DateFormat.LONG).format(article.createdAt);
    }

    titleView.setText(article.title);

    // A stored vote of 0, or any value other than 1 and -1, matches neither branch and leaves the
    // buttons as they were.
    int vote = AppUtils.getArticleVote(getViewContext(), article.id);
    if (vote == 1) {
      this.selectYesVote();
    } else if (vote == -1) {
      this.selectNoVote();
    }

    String authoredBy = "";

    // Both author and date must be present, or the byline stays empty. Both are HTML-escaped, and
    // the date sits in a span with dir=auto so its text picks its own direction, giving "<author>
    // <separator> <span dir="auto"><date></span>".
    if (date != null && author != null) {
      authoredBy = String.format(Locale.US, "%s %s", TextUtils.htmlEncode(author), getViewContext().getString(R.string.view_article_seperator));
      authoredBy = String.format(Locale.US, "%s <span dir=\"auto\">%s</span>", authoredBy, TextUtils.htmlEncode(date));
    }

    // The format string receives the asset stylesheet path, the article body unescaped as HTML,
    // and the byline.
    String html = getViewContext().getString(
            R.string.view_article_html_body,
            "file:///android_asset/help_center_article_style.css",
            article.body,
            authoredBy);

    // The base URL gives the page an origin for relative links in the body; no history URL is
    // kept.
    contentWebView.loadDataWithBaseURL("https://helpcenter.example", html, "text/html", "UTF-8", null);

    // Shows upvotes over total votes: 7 up and 3 down yields the arguments "7" and "10".
    voteStatusView.setText(getViewContext().getString(R.string.view_article_vote_status,
            String.valueOf(article.upvoteCount), String.valueOf(article.upvoteCount + article.downvoteCount)));

    // Each render installs a new client, replacing the constructor's client and any earlier
    // render's, so only the latest article's issue and visibility apply.
    contentWebView.setWebChromeClient(new WebChromeClient() {

      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
          progressBar.setVisibility(View.GONE);
          extraContainer.setVisibility(View.VISIBLE);
          // Hidden for articles not marked visible or when no issue was given, since the button
          // forwards the issue.
          if (!article.visible || issue == null) {
            setExtraVisible(HelpCenterArticleViewUiImpl.this, false);
            return;
          }
          setExtraVisible(HelpCenterArticleViewUiImpl.this, true);
          // Set again on every full load, replacing the previous click listener.
          sendMessageButton.setOnClickListener(v -> {
            for (HelpCenterArticlesView.Listener listener : getListeners()) {
              listener.onIssueSelected(issue, transaction);
            }
          });
        } else {
          // Any progress below 100 shows the spinner again.
          progressBar.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Toggles the three extra views together, using GONE so hidden ones take no layout space.
   */
  public static void setExtraVisible(HelpCenterArticleViewUiImpl viewUi, boolean visible) {
    viewUi.moreHelpLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    viewUi.sendMessageButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    viewUi.extraSeparator.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  public void onDestroy() {
    // Frees the WebView; it must not be used after this.
    if (contentWebView != null) {
      contentWebView.destroy();
    }
  }

}
