/*
 * Walks the user through an account check: a language card first, then cards that open the ID
 * requirements dialog, ask for a reason, or show a result. As options are picked, the visible card
 * and the shared next button's click handler change. The int screenStep records the current card.
 * showCurrentStep redraws from it, goToPreviousStep moves it back for the back key and the home
 * button, and onResume restores it from the screen_mode extra that the menu language items store
 * before restarting. Choosing a language saves the locale and restarts the activity, and
 * attachBaseContext applies that locale. Final actions either start the background account check
 * in checkAccount with an optional reason, or open the regain-access web form. loadIssuesAndReport
 * and openReportIssue send the user to the report-issue screen under a fixed main issue key.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import asia.coins.mobile.R;

import com.braletix.coinsapp.helpcenter.issues.listing.ReportIssueActivity;
import com.braletix.coinsapp.views.viewtools.KycPageIndicator;

import app.mobile.core.account.AppSession;
import com.segment.analytics.Properties;
import com.segment.analytics.Analytics;
import app.config.AppUtils;
import app.config.LocaleUtils;
import app.kyc.idverif.flow.navigation.IdVerifFlowNavigator;
import app.support.api.ZendeskApi;
import app.support.ticket.TicketFieldsRepository;
import app.support.ticket.ZendeskTokenLoader;
import app.tree.TreeCallbacks;
import app.tree.TreeItem;
import app.ui.base.MessageActivity;
import app.ui.handlers.ZendeskIdentityCallback;
import app.verification.KycVerification;

import java.util.ArrayList;
import java.util.List;

public class AccountCheckActivity extends MessageActivity {

  /**
   * Deserialized from the EXTRA_IDENTITY_VERIFICATION extra and may be null; every use checks for
   * null before asking isDuplicateRecord, which decides whether the flow starts on the reason card
   * and how far back a step goes.
   */
  public KycVerification identityVerification;

  public RadioGroup card2Group;

  public TextView card2Header, card4Text, card4SubText;
  public Button englishButton, filipinoButton, nextButton;
  public LinearLayout selectLanguageCard;
  public ScrollView accountCheckCards;

  public View card1, card2, card4, duplicateAccountButton;
  public ImageView card4Icon;

  public RadioButton forgotPasswordOption, cantAccessOption;

  /**
   * Current card: 0 shows card1, 1 shows the reason group in card2, 2 shows the send-message form
   * of card4, and 3 shows the account-recovery form of card4; showCurrentStep finishes the
   * activity for any other value, such as -1.
   */
  public int screenStep;
  /**
   * Next button handler used while no reason is checked; it only shows a toast, and checking an
   * option replaces it.
   */
  public View.OnClickListener noOptionListener;

  public MenuItem englishMenuItem, tagalogMenuItem;
  public IdVerifFlowNavigator pageProvider;
  public KycPageIndicator pageIndicator;

  public ProgressDialog loadingDialog, issuesDialog;

  /**
   * Only initListeners assigns this, and checkAccount subscribes on it, so an account check
   * started before initListeners has run would dereference null.
   */
  public ZendeskTokenLoader accountService;
  /**
   * True when the launching intent has a "language" extra; it chooses between the language card
   * and the account cards, picks the title, and decides whether the language menu is inflated.
   */
  public boolean hasLanguageExtra;

  @Override
  public void initViews() {
  }

  @Override
  public void initListeners() {
    ZendeskApi zendeskApi = getAppInstance().getComponent().getConfigService();
    accountService = new ZendeskTokenLoader(zendeskApi);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only a RESULT_OK for request code 6 is handled: it passes RESULT_OK back to this activity's
    // caller and closes, while other results leave the screen as it is.
    if (requestCode == 6) {
      if (resultCode == RESULT_OK) {
        setResult(RESULT_OK, null);
        finish();
      }
    }
  }

  @Override public void attachBaseContext(Context newBase) {
    // Wraps the base context with the locale from LocaleUtils, so resources looked up by this
    // activity follow the saved language after each restart.
    super.attachBaseContext(LocaleUtils.refreshLocale(newBase));
  }

  @Override
  public void onBackPressed() {
    // Back never reaches the default handler; it steps back and redraws, and showCurrentStep
    // finishes the activity once the step drops below 0.
    goToPreviousStep();
    showCurrentStep();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Stays true when there is no intent or the extra is missing, so the navigator defaults to the
    // short flow.
    boolean isShortFlow = true;
    setPinRequired(true);
    super.onCreate(savedInstanceState);

    Analytics.with(this).screen(null, "AccountCheckActivity", null, null);
    if (getIntent() != null) {
      this.identityVerification =
          ((KycVerification) getIntent().getSerializableExtra("EXTRA_IDENTITY_VERIFICATION"));

      hasLanguageExtra = getIntent().hasExtra("language");
      isShortFlow = getIntent().getBooleanExtra("EXTRA_IS_SHORT_FLOW", true);
    }

    setContentView(R.layout.activity_account_check_short);

    this.pageIndicator = (KycPageIndicator) this.findViewById(R.id.pageIndicator);
    this.englishButton = (Button) this.findViewById(R.id.englishButton);
    this.filipinoButton = (Button) this.findViewById(R.id.filipinoButton);
    this.nextButton = (Button) this.findViewById(R.id.nextButton);

    this.selectLanguageCard = (LinearLayout) this.findViewById(R.id.selectLanguageCard);
    this.accountCheckCards = (ScrollView) this.findViewById(R.id.accountCheckCards);

    this.card1 = this.findViewById(R.id.card1);
    this.card2 = this.findViewById(R.id.card2);
    this.card4 = this.findViewById(R.id.card4);

    this.card2Header = (TextView) this.findViewById(R.id.card2Header);
    this.card4Text = (TextView) this.findViewById(R.id.card4Text);
    this.card4SubText = (TextView) this.findViewById(R.id.card4SubText);
    this.card4Icon = (ImageView) this.findViewById(R.id.card4Icon);

    card2Group = (RadioGroup) this.findViewById(R.id.card2Group);

    View firstAccountButton = this.findViewById(R.id.firstAccountButton);
    duplicateAccountButton = this.findViewById(R.id.duplicateAccountButton);

    this.forgotPasswordOption =
        (RadioButton) this.findViewById(R.id.forgotPasswordOption);
    this.cantAccessOption =
        (RadioButton) this.findViewById(R.id.cantAccessOption);
    RadioButton differentReasonOption =
        (RadioButton) this.findViewById(R.id.differentReasonOption);

    final TextView accountCheckHeader = (TextView) this.findViewById(R.id.accountCheckHeader);

    RadioButton card3Option1 = (RadioButton) this.findViewById(R.id.card3option1);
    RadioButton card3Option2 = (RadioButton) this.findViewById(R.id.card3option2);
    RadioButton card3Option3 = (RadioButton) this.findViewById(R.id.card3option3);
    RadioButton card3Option4 = (RadioButton) this.findViewById(R.id.card3option4);

    Analytics.with(this).track("Viewed AccountCheckActivityScreen", null, null);

    accountCheckHeader.setText(R.string.account_check_header_version_new);

    this.noOptionListener =
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Toast.makeText(AccountCheckActivity.this, "Please select one option",
                Toast.LENGTH_SHORT).show();
          }
        };


    // The navigator supplies the total step count and the position of the "account_check" page, so
    // the indicator matches the flow length chosen by isShortFlow.
    this.pageProvider = IdVerifFlowNavigator.create(isShortFlow);
    this.pageIndicator.setPageCount(this.pageProvider.getStepCount());
    this.pageIndicator.setPage(this.pageProvider.getStepNumber("account_check"));
    // Until a reason is checked, tapping next only shows the "Please select one option" toast.
    this.nextButton.setOnClickListener(this.noOptionListener);

    // This button opens the ID requirements dialog through RequiredIdsClickListener instead of
    // advancing screenStep.
    firstAccountButton.setOnClickListener(
        new RequiredIdsClickListener(this, firstAccountButton));

    showTitle(
        !hasLanguageExtra ? getString(R.string.general_information) : "Account Check");

    // Exactly one of the language card and the account cards is visible; without the extra, the
    // user must first pick a language.
    this.selectLanguageCard.setVisibility(!hasLanguageExtra ? View.VISIBLE : View.GONE);
    this.accountCheckCards.setVisibility(!hasLanguageExtra ? View.GONE : View.VISIBLE);
    this.englishButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics tracker = Analytics.with(AccountCheckActivity.this);
        Properties params = new Properties();
        params.putValue("language", "english");
        tracker.track("KYC User Selects Language", params, null);

        // Puts the "language" extra on the intent, which onCreate reads as hasLanguageExtra to
        // show the account cards instead of the language card; then the locale is saved and the
        // activity restarted.
        getIntent().putExtra("language", true);
        AccountCheckActivity.this.saveLanguageAndRefresh("english");
      }
    });

    this.filipinoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Analytics tracker = Analytics.with(AccountCheckActivity.this);
        Properties params = new Properties();
        params.putValue("language", "filipino");
        tracker.track("KYC User Selects Language", params, null);

        getIntent().putExtra("language", true);
        // The Filipino button stores the locale under the key "tagalog", the same key the menu
        // items use, while analytics records "filipino".
        AccountCheckActivity.this.saveLanguageAndRefresh("tagalog");
      }
    });

    this.duplicateAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Moves to the reason card and resets the next button to noOptionListener, so a handler
        // left from an earlier pick cannot fire before a new option is checked.
        screenStep = 1;

        card1.setVisibility(View.GONE);
        card2.setVisibility(View.VISIBLE);
        AccountCheckActivity.this.nextButton.setVisibility(View.VISIBLE);
        AccountCheckActivity.this.nextButton.setOnClickListener(noOptionListener);
      }
    });

    this.forgotPasswordOption.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
          // Checking an option only swaps the next button's handler; the card changes when next is
          // tapped, and unchecking leaves the handler in place.
          AccountCheckActivity.this.nextButton
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Step 2 and the card contents set here match the screenStep 2 branch of
                  // showCurrentStep, so back, resume and restarts redraw the same send-message
                  // card.
                  AccountCheckActivity.this.screenStep = 2;

                  AccountCheckActivity.this.card1.setVisibility(View.GONE);
                  AccountCheckActivity.this.card2.setVisibility(View.GONE);
                  AccountCheckActivity.this.card4.setVisibility(View.VISIBLE);

                  AccountCheckActivity.this.card4Icon
                      .setImageResource(R.drawable.ic_send_message_big);
                  AccountCheckActivity.this.card4Text
                      .setText(R.string.duplicate_tap_send_message);
                  AccountCheckActivity.this.card4SubText.setText(
                      R.string.our_team_will_be_in_touch_within_48_hours_after_you_send_the_message_to_help_you_login);

                  AccountCheckActivity.this.nextButton.setText(R.string.next);
                  AccountCheckActivity.this.nextButton
                      .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          // The send-message path passes a null reason to checkAccount.
                          checkAccount(AccountCheckActivity.this, null);
                        }
                      }
                      );
                }
              });
        }
      }
    });

    this.cantAccessOption.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
          AccountCheckActivity.this.nextButton
              .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // Step 3 matches the recovery branch of showCurrentStep; here the form opens
                  // through AppUtils.openUrl, while the redraw branch starts an ACTION_VIEW intent
                  // for the same address.
                  AccountCheckActivity.this.screenStep = 3;

                  AccountCheckActivity.this.card1.setVisibility(View.GONE);
                  AccountCheckActivity.this.card2.setVisibility(View.GONE);
                  AccountCheckActivity.this.card4.setVisibility(View.VISIBLE);

                  AccountCheckActivity.this.card4Text
                      .setText(R.string.duplicate_click_to_recover);
                  AccountCheckActivity.this.card4SubText
                      .setText(R.string.duplicate_recover_account);

                  AccountCheckActivity.this.card4Icon
                      .setImageResource(R.drawable.ic_recover_account);

                  AccountCheckActivity.this.nextButton
                      .setText(R.string.duplicate_go_to_regain_access_form);
                  AccountCheckActivity.this.nextButton
                      .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                          AppUtils.openUrl(AccountCheckActivity.this,
                              "https://support-forms.example/forms/regain_access_initial");
                        }
                      });
                }
              });
        }
      }
    });

    // This path sets screenStep to 2, so back treats it as the send-message card.
    differentReasonOption
        .setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            if (checked) {
              AccountCheckActivity.this.nextButton
                  .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      AccountCheckActivity.this.screenStep = 2;

                      AccountCheckActivity.this.card2.setVisibility(View.GONE);
                      AccountCheckActivity.this.card4.setVisibility(View.VISIBLE);

                      AccountCheckActivity.this.card4Icon
                          .setImageResource(R.drawable.ic_send_message_big);
                      AccountCheckActivity.this.card4Text
                          .setText(getString(R.string.duplicate_tap_send_message));
                      AccountCheckActivity.this.card4SubText.setText(
                          R.string.our_team_will_be_in_touch_within_48_hours_after_you_send_the_message_to_help_you_login);
                      AccountCheckActivity.this.nextButton.setText(R.string.next);

                      AccountCheckActivity.this.nextButton
                          .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                              int version = Build.VERSION.SDK_INT;
                              checkAccount(AccountCheckActivity.this, null);
                            }
                          }
                          );
                    }
                  });
            }
          }
        });

    // One listener serves all four card3 options; the reason sent to checkAccount is the label of
    // whichever button was last checked, read when next is tapped.
    CompoundButton.OnCheckedChangeListener reasonListener =
        new RadioButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checked) {
              AccountCheckActivity.this.nextButton
                  .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      // For example, checking card3option2 installs a handler that calls
                      // checkAccount with that button's current text.
                      checkAccount(AccountCheckActivity.this,
                          button.getText().toString());
                    }
                  });
            }
          }
        };

    card3Option1.setOnCheckedChangeListener(reasonListener);
    card3Option2.setOnCheckedChangeListener(reasonListener);
    card3Option3.setOnCheckedChangeListener(reasonListener);
    card3Option4.setOnCheckedChangeListener(reasonListener);
  }

  public final void goToPreviousStep() {
    // From the send-message or recovery card (step 2 or 3), back always returns to the reason card
    // at 1, not to the previous step number.
    if (this.screenStep > 1) {
      this.screenStep = 1;
    } else {
      // For a normal record, 1 becomes 0 (card1) and 0 becomes -1, which showCurrentStep treats as
      // leaving the screen.
      this.screenStep--;

      // duplicate records start on the second card, so one more step back leaves the screen
      if (this.identityVerification != null && this.identityVerification
          .isDuplicateRecord()) {
        this.screenStep--;
      }
    }
  }

  public final void showCurrentStep() {
    // Each branch sets the visibility of the cards it touches and reinstalls the next button's
    // handler, because handlers installed by earlier picks stay on the shared button.
    if (this.screenStep == 0) {
      this.card2.setVisibility(View.GONE);
      this.card1.setVisibility(View.VISIBLE);
      this.card4.setVisibility(View.GONE);
      this.nextButton.setVisibility(View.GONE);
      this.nextButton.setText(R.string.next);
    } else if (this.screenStep == 1) {
      boolean isDuplicateRecord = this.identityVerification != null && this.identityVerification
          .isDuplicateRecord();

      // Duplicate records get a different header on the reason card.
      this.card2Header.setText(isDuplicateRecord ? R.string.account_check_header2_duplicate
          : R.string.account_check_header2);
      this.card1.setVisibility(View.GONE);
      this.card2.setVisibility(View.VISIBLE);
      this.card4.setVisibility(View.GONE);
      // Clears the checked reason so the user must pick again; with noOptionListener reinstalled,
      // next only shows the toast until then.
      this.card2Group.clearCheck();
      this.nextButton.setText(R.string.next);
      this.nextButton.setOnClickListener(this.noOptionListener);
    } else if (this.screenStep == 2) {
      this.card1.setVisibility(View.GONE);
      this.card2.setVisibility(View.GONE);
      this.card4.setVisibility(View.VISIBLE);

      this.card4Icon.setImageResource(R.drawable.ic_send_message_big);
      this.card4Text.setText(R.string.duplicate_tap_send_message);
      this.card4SubText.setText(R.string.our_team_will_be_in_touch_within_48_hours_after_you_send_the_message_to_help_you_login);

      this.nextButton.setText(R.string.next);
      this.nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          checkAccount(AccountCheckActivity.this, null);
        }
      }
      );
    } else if (this.screenStep == 3) {
      this.card1.setVisibility(View.GONE);
      this.card2.setVisibility(View.GONE);
      this.card4.setVisibility(View.VISIBLE);

      this.card4Text.setText(R.string.duplicate_click_to_recover);
      this.card4SubText.setText(R.string.duplicate_recover_account);

      this.card4Icon.setImageResource(R.drawable.ic_recover_account);

      this.nextButton.setText(R.string.duplicate_go_to_regain_access_form);
      this.nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent browserIntent =
              new Intent(Intent.ACTION_VIEW,
                  Uri.parse("https://support-forms.example/forms/regain_access_initial"));
          startActivity(browserIntent);
        }
      });
    } else {
      // Any step outside 0..3, reached by stepping back past 0, closes the activity.
      this.finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The language menu is inflated only after a language was chosen; while the language card
    // shows, the menu stays empty, though true is still returned.
    if (hasLanguageExtra) {
      getMenuInflater().inflate(R.menu.menu_id_verif, menu);

      this.englishMenuItem = menu.findItem(R.id.action_english);
      this.tagalogMenuItem = menu.findItem(R.id.action_tagalog);

      boolean isTagalog = LocaleUtils.isLanguage(this, "tagalog");
      // Only the item for the other language is visible: with a tagalog locale English is offered,
      // otherwise Tagalog.
      this.tagalogMenuItem.setVisible(!isTagalog);
      this.englishMenuItem.setVisible(isTagalog);
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {

      // The toolbar home button behaves exactly like the back key.
      case android.R.id.home: {
        this.goToPreviousStep();
        showCurrentStep();
      }
      return true;
      case R.id.action_english: {
        // Saves the current step as screen_mode before the restart; onResume reads it back, so the
        // user stays on the same card in the new language.
        getIntent().putExtra("screen_mode", this.screenStep);
        LocaleUtils.setLanguage(this, "english");
        this.restartActivity();
      }
      return true;
      case R.id.action_tagalog: {
        getIntent().putExtra("screen_mode", this.screenStep);
        LocaleUtils.setLanguage(this, "tagalog");
        this.restartActivity();
      }
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();

    if (this.getIntent() != null) {
      boolean isDuplicateRecord = this.identityVerification != null && this.identityVerification
          .isDuplicateRecord();
      // Without screen_mode, the start step is 1 for duplicate records (skipping card1) and 0
      // otherwise; with it, the saved step wins. Every resume re-reads the extra, so the step
      // returns to that value each time the screen comes back.
      this.screenStep = getIntent().getIntExtra("screen_mode", isDuplicateRecord ? 1 : 0);
      this.showCurrentStep();
    }
  }


  /**
   * Unlike the menu items, this does not store screen_mode, so after the restart onResume starts
   * from the default step.
   */
  public final void saveLanguageAndRefresh(String language) {
    LocaleUtils.setLanguage(AccountCheckActivity.this, language);
    this.restartActivity();
  }

  /**
   * Static, so the nested listeners call it with the activity. It shows a "Loading" dialog and
   * runs the account check on the background executor. ZendeskIdentityCallback receives the reason,
   * which is null on the send-message paths.
   */
  public static void checkAccount(final AccountCheckActivity activity, final String reason) {
    // A dialog left from an earlier tap is dismissed first, so repeated taps do not stack dialogs;
    // the isFinishing check avoids touching it while the activity closes.
    if (activity.loadingDialog != null &&
        !activity.isFinishing() && activity.loadingDialog.isShowing())
      activity.loadingDialog.dismiss();

    activity.loadingDialog = ProgressDialog.show(activity, null, "Loading");
    // The check runs on the io scheduler, and its result reaches a ZendeskIdentityCallback built
    // with this activity and the reason on the main thread, where the callback may touch views.
    activity.accountService.subscribe(io.reactivex.schedulers.Schedulers.io(),
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
        new ZendeskIdentityCallback(activity, reason));
  }

  /**
   * Loads the ticket field tree; onChildrenChanged opens the report-issue screen with the account
   * main issue, sub-issue "acc-15" and the reason as description, while onTitleChanged only shows
   * the given title as a toast.
   */
  public final void loadIssuesAndReport(final String reason) {
    new TicketFieldsRepository(this).loadTree(
        new TreeCallbacks.TreeEventListener() {
          @Override
          public void onChildrenChanged(List<TreeItem> items) {
            // Both callbacks first dismiss issuesDialog when it is set, showing, and the activity
            // is not finishing.
            if (issuesDialog != null && issuesDialog.isShowing() && !isFinishing())
              issuesDialog.dismiss();

            TreeItem myCoinsPhAccount = null;
            List<TreeItem> selectedItem = new ArrayList<>();
            if((items != null) && (items.size() > 0)) {
              int i = 0;
              // A linear search that stops at the first item whose key equals the fixed account
              // key; for example, with keys [A, account, account] it picks index 1.
              while ((myCoinsPhAccount == null) && (i < items.size())) {
                if ("My Coins.ph Account".equals(items.get(i).key)) {
                  myCoinsPhAccount = items.get(i);
                }
                i++;
              }
            }

            // A null or empty list, or a list with no match, falls back to a new TreeItem that
            // carries only that key, so the report screen always receives a main issue.
            if (myCoinsPhAccount == null) {
              myCoinsPhAccount = new TreeItem();
              myCoinsPhAccount.key = "My Coins.ph Account";
            }

            openReportIssue(myCoinsPhAccount, "acc-15", reason);
          }

          @Override public void onTitleChanged(String title) {
            if (issuesDialog != null && issuesDialog.isShowing() && !isFinishing())
              issuesDialog.dismiss();

            Toast.makeText(AccountCheckActivity.this, title, Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Passes the issue, the sub-issue code, the description (which may be null) and the PIN read
   * from AppSession at call time as extras.
   */
  public void openReportIssue(TreeItem mainIssue, String subIssue, String message) {
    Intent intent = new Intent(AccountCheckActivity.this, ReportIssueActivity.class);
    intent.putExtra("MAIN_ISSUE", mainIssue);
    intent.putExtra("SUB_ISSUE", subIssue);
    intent.putExtra("DESCRIPTION", message);
    intent.putExtra("pin", AppSession.getInstance().pin);
    startActivity(intent);
  }
}
