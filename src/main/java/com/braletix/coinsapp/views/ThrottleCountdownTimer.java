/*
 * Counts down 30 seconds in one-second ticks while resending is blocked. Each tick writes the
 * remaining time as mm:ss into the activity's countdown text. When it finishes, it swaps the
 * throttle view back for the resend controls; ResendCodeTask creates and starts it.
 */
package com.braletix.coinsapp.views;

import android.os.CountDownTimer;
import android.view.View;

import java.util.concurrent.TimeUnit;

final class ThrottleCountdownTimer extends CountDownTimer {

    private final SignUpVerificationActivity activity;

    ThrottleCountdownTimer(final SignUpVerificationActivity activity) {

        super(30000, 1000);
        this.activity = activity;
    }

    @Override
    public void onTick(final long millisUntilFinished) {

        String timeString;
        long millis = millisUntilFinished;
        // Minutes are split off first, and seconds are truncated, not rounded. For example, 29400
        // ms gives 0 minutes and 29 seconds, shown as 00:29.
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        millis -= TimeUnit.MINUTES.toMillis(minutes);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        timeString = String.format("%02d:%02d", minutes, seconds);
        this.activity.throttleCountdownText.setText(timeString);
    }

    @Override
    public void onFinish() {

        this.activity.resendCodeWrapper.setVisibility(View.VISIBLE);
        this.activity.throttleWrapper.setVisibility(View.GONE);

        if (this.activity.throttleTimer != null) {

            this.activity.throttleTimer.cancel();
        }
    }
}
