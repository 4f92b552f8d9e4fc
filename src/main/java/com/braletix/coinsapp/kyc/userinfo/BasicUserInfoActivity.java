/*
 * Runs a signup form of up to five pages, showing one page fragment at a time in a single
 * container under the tag "current-fragment", where the Next button and the back handling look it
 * up. onCreate reads the start page, the page count, an error message and the Profile from the
 * intent, then builds the presenter, the city loader and the ProgressTracker. Page changes go
 * through navigator.listener.showPage, which swaps the fragment, recolours the step indicators and
 * records currentPage. After the last page, submitVerification hands off to AddressPresenter, and
 * its callbacks each open another screen and finish this one. currentPage is the state shared by
 * back, up and onFinished.
 */
package com.braletix.coinsapp.kyc.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.fragment.app.FragmentTransaction;

import app.ui.BaseActivity;
import app.cities.mapper.CityMapper;
import app.cities.model.CityListTask;
import app.verification.dialogs.SelfieViewModelFactory;
import app.kyc.userinfo.AddressFragment;
import app.kyc.userinfo.AddressPresenter;
import app.kyc.userinfo.AddressView;
import app.kyc.userinfo.BaseView;
import app.kyc.userinfo.BasicUserInfoPresenter;
import app.kyc.userinfo.BasicUserInfoViewModel;
import app.kyc.userinfo.BirthdateFragment;
import app.kyc.userinfo.NameFragment;
import app.kyc.userinfo.NationalityFragment;
import app.kyc.userinfo.ProgressListener;
import app.kyc.userinfo.ProgressTracker;
import app.kyc.userinfo.SourceOfFundFragment;
import app.mobile.core.account.AppSession;
import app.verification.Profile;
import asia.coins.mobile.R;
import com.braletix.coinsapp.views.MainActivity;
import com.devspark.appmsg.AppMsg;

public class BasicUserInfoActivity extends BaseActivity implements ProgressListener, AddressView {
    public AddressPresenter submitController;

    /**
     * Index of the page on screen, set only at the end of showPage; 0 hides the up arrow and makes
     * back leave through onBackFromFirstPage.
     */
    public int currentPage;
    /**
     * Page count from EXTRA_NUM_PAGES, default 5; it becomes navigator.maxAttempts for bounds
     * checks and is passed on by showFieldError so a relaunched screen keeps the same count.
     */
    public int totalPages;

    public BasicUserInfoPresenter presenter;
    public View[] indicators;
    public Button nextButton;
    public ProgressBar progressBar;
    public ScrollView scrollView;

    /**
     * Profile from the SIGNUP_VERIFICATION extra, or null when absent; every page fragment gets it
     * in its arguments and the Next button passes it to onSubmit.
     */
    public Profile signupVerification;

    /**
     * City loader handed only to the address page (page 3); it is disposed in onDestroy.
     */
    public CityListTask subscriptions;

    public ProgressTracker navigator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_information);
        com.segment.analytics.Analytics.with(this).screen(null, BasicUserInfoActivity.class.getSimpleName(), null, null);
        showTitle("Signup Information");
        ViewModelProvider.Factory factory = new SelfieViewModelFactory(getApplication());
        // Obtained from this activity's ViewModelStore, so the same view model instance outlives
        // configuration changes while the activity is alive.
        BasicUserInfoViewModel basicViewModel = new ViewModelProvider(getViewModelStore(), factory)
                .get(BasicUserInfoViewModel.class);

        presenter = new BasicUserInfoPresenter(basicViewModel);
        subscriptions = new CityListTask(getAppInstance().getApiProvider().getChatService(), new CityMapper());

        // One indicator per page; showPage lights indicators 0 through the page number.
        indicators = new View[5];
        indicators[0] = findViewById(R.id.indicator_1);
        indicators[1] = findViewById(R.id.indicator_2);
        indicators[2] = findViewById(R.id.indicator_3);
        indicators[3] = findViewById(R.id.indicator_4);
        indicators[4] = findViewById(R.id.indicator_5);

        nextButton = findViewById(R.id.nextButton);
        FrameLayout formContainer = findViewById(R.id.form_container);
        progressBar = findViewById(R.id.pbar);
        scrollView = findViewById(R.id.scrollView);

        int pageNumber = 0;
        String errorMessage = null;
        // Defaults when the intent carries nothing: page 0, five pages, no error message.
        totalPages = 5;

        if (getIntent() != null) {
            pageNumber = getIntent().getIntExtra("EXTRA_PAGE_NUMBER", 0);
            totalPages = getIntent().getIntExtra("EXTRA_NUM_PAGES", 5);
            errorMessage = getIntent().getStringExtra("EXTRA_ERROR_MESSAGE");
            signupVerification = (Profile) getIntent().getSerializableExtra("SIGNUP_VERIFICATION");
        }
        navigator = new ProgressTracker(this, this.presenter);
        navigator.maxAttempts = totalPages;
        // Only an in-range start page is shown; with five pages, values 0 to 4 pass.
        if (pageNumber >= 0 && pageNumber < navigator.maxAttempts) {
            navigator.listener.showPage(pageNumber);
        }
        // Built after the presenter exists; this activity receives its results as the AddressView.
        submitController = new AddressPresenter(this, presenter);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must match the tag used in showPage's replace call; the click does nothing
                // unless the fragment is visible and implements BaseView.
                String tag = "current-fragment";
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                if ((fragment != null) && fragment.isVisible() && fragment instanceof BaseView) {
                    ((BaseView) fragment).onSubmit(signupVerification);
                }
            }
        });

        // Set when this screen was relaunched by showFieldError or another screen; the alert
        // appears over the start page.
        if (!TextUtils.isEmpty(errorMessage)) {
            AppMsg.makeText(BasicUserInfoActivity.this, errorMessage, AppMsg.STYLE_ALERT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up steps back one page; on page 0 it calls finish() directly, whereas back press goes
        // through onBackFromFirstPage.
        if (item.getItemId() == android.R.id.home) {
            if (currentPage > 0) {
                if (currentPage > 0) {
                    navigator.listener.showPage(currentPage - 1);
                } else {
                    navigator.listener.onBackFromFirstPage();
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setSubmitEnabled(boolean kycRequired) {
        Intent intent = new Intent(BasicUserInfoActivity.this, MainActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        if (kycRequired) {
            intent.putExtra("from-long-kyc", true);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void setFormEnabled(boolean kycRequired) {
        Intent intent = new Intent(BasicUserInfoActivity.this, SelfiePromptActivity.class);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("IS_FACEBOOK_CONNECTED", kycRequired);
        startActivity(intent);
        finish();
    }

    @Override
    public void setLoading(boolean loading) {
        nextButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // When leaving page 1, the birthdate fragment gets the shared Profile through
        // clearEmptyBirthdate before the previous page replaces it.
        if (currentPage == 1) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("current-fragment");
            if (currentFragment != null && currentFragment instanceof BirthdateFragment)
                ((BirthdateFragment) currentFragment).clearEmptyBirthdate(signupVerification);
        }
        // From page 2, back shows page 1; from page 0 it leaves through onBackFromFirstPage.
        if (currentPage > 0) {
            navigator.listener.showPage(currentPage - 1);
        } else {
            navigator.listener.onBackFromFirstPage();
        }
    }

    @Override
    public void showProgress(boolean loading) {
        nextButton.setEnabled(!loading);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showPage(int number) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow appears on every page except page 0.
            actionBar.setDisplayHomeAsUpEnabled(number != 0);
        }
        Fragment fragment = null;

        // Each case builds that page's fragment, sets this activity as its listener (the field
        // name differs by fragment) and passes the Profile under "signup_verification"; page 3
        // also receives the city loader.
        switch (number) {
            case 0: {
                NameFragment nameFragment = new NameFragment();
                nameFragment.progressListener = this;
                Bundle bundle = new Bundle();
                bundle.putSerializable("signup_verification", signupVerification);
                nameFragment.setArguments(bundle);
                fragment = nameFragment;
                break;
            }
            case 1: {
                BirthdateFragment birthdateFragment = new BirthdateFragment();
                birthdateFragment.progressListener = this;
                Bundle bundle = new Bundle();
                bundle.putSerializable("signup_verification", signupVerification);
                birthdateFragment.setArguments(bundle);
                fragment = birthdateFragment;
                break;
            }
            case 2: {
                NationalityFragment nationalityFragment = new NationalityFragment();
                nationalityFragment.loadingListener = this;
                Bundle bundle = new Bundle();
                bundle.putSerializable("signup_verification", signupVerification);
                nationalityFragment.setArguments(bundle);
                fragment = nationalityFragment;
                break;
            }
            case 3: {
                AddressFragment addressFragment = new AddressFragment();
                addressFragment.listener = this;
                addressFragment.setCityLoader(subscriptions);
                Bundle bundle = new Bundle();
                bundle.putSerializable("signup_verification", signupVerification);
                addressFragment.setArguments(bundle);
                fragment = addressFragment;
                break;
            }
            case 4: {
                SourceOfFundFragment sourceOfFundFragment = new SourceOfFundFragment();
                sourceOfFundFragment.progressListener = this;
                Bundle bundle = new Bundle();
                bundle.putSerializable("signup_verification", signupVerification);
                sourceOfFundFragment.setArguments(bundle);
                fragment = sourceOfFundFragment;
                break;
            }
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes the previous page fragment; commit is asynchronous, so the new fragment
        // is found by its tag only once the transaction has run.
        fragmentTransaction.replace(R.id.form_container, fragment, "current-fragment");
        fragmentTransaction.commit();

        // All indicators are reset to grey first, so going back from page 3 to page 2 turns
        // indicator 3 grey again while 0 to 2 stay turquoise.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.color.pinkish_grey);
        }
        for (int i = 0; i <= number; i++) {
            indicators[i].setBackgroundResource(R.color.turquoise);
        }

        // Recorded after the swap so back, up and onFinished work from the new page; the form is
        // then scrolled to the top.
        currentPage = number;
        scrollView.fullScroll(View.FOCUS_UP);
    }

    @Override
    public void onFinished() {
        // With the default 5 pages, pages 0 to 3 advance to the next page. Page 4 calls
        // submitVerification, which submits the whole verification.
        if (currentPage < navigator.maxAttempts - 1) {
            navigator.listener.showPage(currentPage + 1);
        } else {
            navigator.listener.submitVerification();
        }
    }

    @Override
    public void onBackFromFirstPage() {
        // Calls the superclass back behaviour, skipping this class's onBackPressed override and
        // its page logic.
        super.onBackPressed();
    }

    @Override
    public void submitVerification() {
        // Starts the submission; results come back through setSubmitEnabled, setFormEnabled,
        // showFieldError or showContinuePrompt.
        submitController.loadVerification(false);
    }

    @Override
    public void showStep(int step) { }

    @Override
    public void showFieldError(int step, Profile verificationResponse, String errorMessage) {
        // Relaunches this activity with the returned Profile, the failing step and totalPages,
        // then finishes this one; the new instance shows the error message on that step, if the
        // step is in range.
        Intent intent = new Intent(BasicUserInfoActivity.this, BasicUserInfoActivity.class);
        intent.putExtra("SIGNUP_VERIFICATION", verificationResponse);
        intent.putExtra("pin", AppSession.getInstance().pin);

        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
        }
        intent.putExtra("EXTRA_PAGE_NUMBER", step);
        intent.putExtra("EXTRA_NUM_PAGES", totalPages);
        startActivity(intent);
        finish();
    }

    @Override
    public void showContinuePrompt(boolean isAtScanner, String kycRequiredDeadline, int step, Profile verificationResponse, String errorMessage) {
        // Sends the same Profile, PIN, message, step and page count to KycRequiredPromptActivity,
        // adding isAtScanner as IS_KYC_REQUIRED and the deadline string.
        Intent intent = new Intent(BasicUserInfoActivity.this, KycRequiredPromptActivity.class);
        intent.putExtra("SIGNUP_VERIFICATION", verificationResponse);
        intent.putExtra("pin", AppSession.getInstance().pin);

        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("EXTRA_ERROR_MESSAGE", errorMessage);
        }
        intent.putExtra("EXTRA_PAGE_NUMBER", step);
        intent.putExtra("EXTRA_NUM_PAGES", totalPages);
        intent.putExtra("pin", AppSession.getInstance().pin);
        intent.putExtra("IS_KYC_REQUIRED", isAtScanner);
        intent.putExtra("KYC_REQUIRED_DEADLINE", kycRequiredDeadline);
        startActivity(intent);
        finish();
    }
}
