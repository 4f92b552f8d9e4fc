/*
 * Lets the user choose when a reminder for a favorite sell order fires: a day of the week or a day
 * of the month. The order comes in through the intent with a mode. In mode 1, the default, a
 * Continue action passes the chosen period and 1-based timing on to FavoriteLabelActivity. Any
 * other mode shows Save, which sends them through FavoriteSellOrderTask via submitReminder. The
 * click listeners share the selection state in selectedDayIndex, selectedWeekIndex and
 * reminderPeriod, and an OK result from the next screen is passed back before this one closes.
 */
package com.braletix.coinsapp.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.gridlayout.widget.GridLayout;

import asia.coins.mobile.R;

import app.model.favorite.Transaction;
import app.ui.base.MessageActivity;
import app.ui.handlers.FavoriteReminderCallback;
import app.ui.handlers.FontSpan;
import app.auth.tasks.FavoriteSellOrderTask;

public class FavoriteReminderFrequencyActivity extends MessageActivity {

    /**
     * Flow selector read from the intent extra "mode" with default 1: 1 means Continue on to the
     * label screen, and any other value means Save from this screen.
     */
    public int mode;
    public TextView continueText, cancelText, saveText;

    /**
     * Order the reminder belongs to; it is forwarded to the next screen, and its id is sent by
     * submitReminder.
     */
    public Transaction favoriteSellOrder;

    public View weekView;
    public GridLayout monthView;
    public TextView weeklyText, monthlyText, headerText, endOfMonthText;
    /**
     * dayViews holds 31 inflated cells for days 1 to 31 at indexes 0 to 30, and weekdayViews holds
     * Monday at index 0 through Sunday at index 6. Each view's tag is its own index, which the
     * click listeners read back.
     */
    public TextView[] dayViews, weekdayViews;

    /**
     * Active picker: it starts as "never" and becomes "weekly" or "monthly" only when the matching
     * tab is tapped, and Continue and Save act only on those two values.
     */
    public String reminderPeriod;

    public FavoriteSellOrderTask presenter;

    public ProgressDialog progressDialog;

    /**
     * Index of the highlighted cell in dayViews or weekdayViews, or -1 when none is chosen. Both
     * keep their value when the tab changes, so each tab remembers its own selection.
     */
    public int selectedDayIndex, selectedWeekIndex;

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        // Created here and used later by submitReminder and onDestroy.
        presenter = new FavoriteSellOrderTask(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every FavoriteLabelActivity launch in this class uses request code 1, so an OK from that
        // screen closes this one and reports OK to the caller.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, null);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_reminder_frequency);
        com.segment.analytics.Analytics.with(this).screen(null, "FavoriteReminderFrequencyActivity", null, null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString("Set reminder timing");
        s.setSpan(new FontSpan(FavoriteReminderFrequencyActivity.this, "Roboto-Light.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);

        mode = getIntent().getIntExtra("mode", 1);
        favoriteSellOrder = (Transaction)getIntent().getSerializableExtra("favoriteSellOrder");

        weekView = findViewById(R.id.weekView);
        monthView = findViewById(R.id.monthView);
        weeklyText = findViewById(R.id.weeklyText);
        monthlyText = findViewById(R.id.monthlyText);
        headerText = findViewById(R.id.headerText);
        cancelText = findViewById(R.id.cancelText);
        continueText = findViewById(R.id.continueText);
        saveText = findViewById(R.id.saveText);
        endOfMonthText = findViewById(R.id.endOfMonthText);

        // With no cell chosen and the period at "never", Continue and Save do nothing until a tab
        // and a cell are both picked.
        selectedDayIndex = -1;
        selectedWeekIndex = -1;
        reminderPeriod = "never";

        LayoutInflater inflater = getLayoutInflater();

        View.OnClickListener dayListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The first tap on a cell swaps Cancel for the mode's forward action; later taps
                // find that action already visible and leave it as it is.
                if (mode == 1) {
                    if (continueText.getVisibility() == View.GONE) {
                        continueText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                    }
                } else {
                    if (saveText.getVisibility() == View.GONE) {
                        saveText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                    }
                }

                // Clear the previous highlight before moving it, so only one day is marked at a
                // time.
                if (selectedDayIndex != -1) {
                    dayViews[selectedDayIndex].setBackgroundResource(0);
                    dayViews[selectedDayIndex].setTextColor(getResources().getColor(R.color.half_black));
                }

                selectedDayIndex = (int)v.getTag();

                // Days after the 28th get the end-of-month note
                if (selectedDayIndex > 27) {
                    endOfMonthText.setVisibility(View.VISIBLE);
                } else {
                    endOfMonthText.setVisibility(View.GONE);
                }

                dayViews[selectedDayIndex].setBackgroundResource(R.drawable.bg_circle_bluish);
                dayViews[selectedDayIndex].setTextColor(getResources().getColor(android.R.color.white));
            }
        };

        weekdayViews = new TextView[7];

        weekdayViews[0] = findViewById(R.id.monText);
        weekdayViews[1] = findViewById(R.id.tueText);
        weekdayViews[2] = findViewById(R.id.wedText);
        weekdayViews[3] = findViewById(R.id.thuText);
        weekdayViews[4] = findViewById(R.id.friText);
        weekdayViews[5] = findViewById(R.id.satText);
        weekdayViews[6] = findViewById(R.id.sunText);

        View.OnClickListener weekListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mode == 1) {
                    if (continueText.getVisibility() == View.GONE) {
                        continueText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                    }
                } else {
                    if (saveText.getVisibility() == View.GONE) {
                        saveText.setVisibility(View.VISIBLE);
                        cancelText.setVisibility(View.GONE);
                    }
                }

                if (selectedWeekIndex != -1) {
                    // Typeface.create with NORMAL derives a non-bold face from the current bold
                    // one; passing the bold face to setTypeface with NORMAL would leave it bold.
                    weekdayViews[selectedWeekIndex].setTypeface(Typeface.create(weekdayViews[selectedWeekIndex].getTypeface(), Typeface.NORMAL));
                    weekdayViews[selectedWeekIndex].setTextColor(getResources().getColor(R.color.half_black));
                }

                // This index later becomes the timing: Monday at index 0 is sent as 1, and Sunday
                // at index 6 is sent as 7.
                selectedWeekIndex = (int)v.getTag();
                weekdayViews[selectedWeekIndex].setTypeface(weekdayViews[selectedWeekIndex].getTypeface(), Typeface.BOLD);
                weekdayViews[selectedWeekIndex].setTextColor(getResources().getColor(R.color.bluish));
            }
        };

        for (int i = 0; i < weekdayViews.length; i++) {
            weekdayViews[i].setOnClickListener(weekListener);
            weekdayViews[i].setTag(i);
        }

        dayViews = new TextView[31];

        for (int i = 0; i < dayViews.length; i++) {
            // The cell is inflated with no parent, so it has no layout params until addView gives
            // it default GridLayout.LayoutParams. The width and height below must be set after
            // addView.
            dayViews[i] = (TextView)inflater.inflate(R.layout.item_calendar_day, null);
            dayViews[i].setTag(i);
            dayViews[i].setText(String.valueOf(i + 1));
            dayViews[i].setOnClickListener(dayListener);
            monthView.addView(dayViews[i]);
            // Day cells are 26dp on low-density screens, 38dp otherwise
            int dp = getResources().getDisplayMetrics().density < 2.0f ? 26 : 38;
            // Converts dp to px with rounding. At density 1.5 a 26dp cell becomes (int)(39.0 +
            // 0.5) = 39px, and at density 3.0 a 38dp cell becomes (int)(114.0 + 0.5) = 114px.
            int px = (int)(dp * getResources().getDisplayMetrics().density + 0.5f);
            ((GridLayout.LayoutParams)dayViews[i].getLayoutParams()).width = px;
            ((GridLayout.LayoutParams)dayViews[i].getLayoutParams()).height = px;
        }

        weeklyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Continue follows only the weekly selection here: it is hidden when no weekday is
                // chosen and shown in mode 1 once one is. Save and Cancel are left untouched.
                if (selectedWeekIndex == -1) {
                    continueText.setVisibility(View.GONE);
                } else if (mode == 1) {
                    continueText.setVisibility(View.VISIBLE);
                }

                monthView.setVisibility(View.GONE);
                weekView.setVisibility(View.VISIBLE);

                monthlyText.setTypeface(Typeface.create(monthlyText.getTypeface(), Typeface.NORMAL));
                monthlyText.setTextColor(getResources().getColor(R.color.half_black));

                weeklyText.setTypeface(weeklyText.getTypeface(), Typeface.BOLD);
                weeklyText.setTextColor(getResources().getColor(R.color.bluish));

                headerText.setText(getString(R.string.fav_day_of_week));

                // The end-of-month note belongs only to the monthly picker.
                endOfMonthText.setVisibility(View.GONE);

                reminderPeriod = "weekly";
            }
        });

        monthlyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (selectedDayIndex == -1) {
                    continueText.setVisibility(View.GONE);
                } else if (mode == 1) {
                    continueText.setVisibility(View.VISIBLE);
                }

                weekView.setVisibility(View.GONE);
                monthView.setVisibility(View.VISIBLE);

                weeklyText.setTypeface(Typeface.create(weeklyText.getTypeface(), Typeface.NORMAL));
                weeklyText.setTextColor(getResources().getColor(R.color.half_black));

                monthlyText.setTypeface(monthlyText.getTypeface(), Typeface.BOLD);
                monthlyText.setTextColor(getResources().getColor(R.color.bluish));

                headerText.setText(getString(R.string.fav_day_of_month));

                reminderPeriod = "monthly";

                // Coming back to the monthly tab shows the note again for a day already picked
                // past the 28th, for example day 30 at index 29.
                if (selectedDayIndex > 27) {
                    endOfMonthText.setVisibility(View.VISIBLE);
                } else {
                    endOfMonthText.setVisibility(View.GONE);
                }
            }
        });

        continueText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the active tab's selection is sent, and a weekday picked earlier is ignored
                // while monthly is active. The timing is 1-based, so day index 14 goes out as 15.
                if (reminderPeriod != null && reminderPeriod.equals("monthly") && selectedDayIndex > -1) {
                    Intent intent = new Intent(FavoriteReminderFrequencyActivity.this, FavoriteLabelActivity.class);
                    intent.putExtra("favoriteSellOrder", favoriteSellOrder);
                    intent.putExtra("reminderPeriod", reminderPeriod);
                    intent.putExtra("reminderTiming", selectedDayIndex + 1);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);

                } else if (reminderPeriod != null && reminderPeriod.equals("weekly") && selectedWeekIndex > -1) {
                    Intent intent = new Intent(FavoriteReminderFrequencyActivity.this, FavoriteLabelActivity.class);
                    intent.putExtra("favoriteSellOrder", favoriteSellOrder);
                    intent.putExtra("reminderPeriod", reminderPeriod);
                    intent.putExtra("reminderTiming", selectedWeekIndex + 1);
                    startActivityForResult(intent, 1);
                    overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Skips the reminder: the label screen opens with the order but without the
                // reminderPeriod or reminderTiming extras.
                Intent intent = new Intent(FavoriteReminderFrequencyActivity.this, FavoriteLabelActivity.class);
                intent.putExtra("favoriteSellOrder", favoriteSellOrder);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_left);
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same checks as Continue, but submits the reminder from this screen
                // instead of moving on.
                if (reminderPeriod != null && reminderPeriod.equals("monthly") && selectedDayIndex > -1) {
                    submitReminder(FavoriteReminderFrequencyActivity.this, selectedDayIndex + 1);

                } else if (reminderPeriod != null && reminderPeriod.equals("weekly") && selectedWeekIndex > -1) {
                    submitReminder(FavoriteReminderFrequencyActivity.this, selectedWeekIndex + 1);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed before super.onDestroy so it does not outlive the
        // activity it is attached to.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();

        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's Up arrow closes the screen with a reverse slide.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the reminder for the activity's order using its current reminderPeriod and the given
     * 1-based timing. It dereferences presenter and favoriteSellOrder, so both must be non-null.
     */
    public static void submitReminder(FavoriteReminderFrequencyActivity activity, int timing) {
        // Dismiss any dialog still showing from an earlier submit, so repeated taps do not stack
        // dialogs.
        if (activity.progressDialog != null && !activity.isFinishing() && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }

        activity.progressDialog = ProgressDialog.show(activity, null,
                "Loading...");

        // All three setters run before subscribe, which is given the io scheduler, the main-thread
        // scheduler and a FavoriteReminderCallback for this activity.
        activity.presenter.setOrderId(activity.favoriteSellOrder.id);
        activity.presenter.setReminderPeriod(activity.reminderPeriod);
        activity.presenter.setReminderTiming(timing);
        activity.presenter.subscribe(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new FavoriteReminderCallback(activity));
    }
}
