/*
 * Sends the crypto waiver acceptance and moves the convert screen through its stages. acceptWaiver
 * locks the waiver controls and shows progress, then subscribes the use case on the IO scheduler
 * with results on the main thread. On success it records acceptance in the session and in shared
 * preferences, then slides the waiver view out for the converter. On failure it restores the
 * controls and shows the error message.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.View;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.mobile.core.account.AppSession;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.ui.handlers.ConvertAnimationListener;
import app.ui.handlers.ConvertHandler;
import app.user.waiver.CryptoWaiverUseCase;

import com.braletix.coinsapp.views.ConvertActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CryptoWaiverAcceptor implements WaiverCallbacks {

    public final CryptoWaiverUseCase waiverRepository;

    public CryptoWaiverAcceptor(final CryptoWaiverUseCase waiverUseCase) {
        waiverRepository = waiverUseCase;
    }


    /**
     * The listener must be a ConvertHandler.WaiverHandler, because it is cast to one here and in
     * both callbacks; any other type throws ClassCastException.
     */
    public void acceptWaiver(String language, final WaiverListener listener) {

        final ConvertActivity activity = ((ConvertHandler.WaiverHandler) listener).convertHandler.activity;

        // The button and checkbox are disabled before the request, so the waiver cannot be
        // submitted again while the request is running.
        activity.acceptWaiverButton.setEnabled(false);
        activity.acceptWaiverCheckBox.setEnabled(false);
        activity.waiverProgress.setVisibility(View.VISIBLE);

        ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Result.SuccessResult<Boolean> successResult) {

                final ConvertHandler.WaiverHandler handler = ((ConvertHandler.WaiverHandler) listener);

                final ConvertActivity activity = handler.convertHandler.activity;

                ConvertActivity.resetWaiverControls(activity);

                Context ctx = handler.convertHandler.activity;
                final AppSession session = AppSession.getInstance();

                // Acceptance is stored both in the in-memory session and under
                // DID_ACCEPT_CRYPTO_WAIVER_KEY in the user preferences file, so it outlives the
                // process. apply writes to disk asynchronously.
                session.cryptoWaiverAccepted = true;
                SharedPreferences prefs = ctx.getSharedPreferences("com.braletix.asia.coinslibrary.USER_PREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("DID_ACCEPT_CRYPTO_WAIVER_KEY", true);
                editor.apply();

                handler.convertHandler.activity.showConverterView();
                final View animOut = activity.waiverContainer;
                final View animIn = activity.convertContainer;

                // Start the incoming view one screen width to the right
                activity.getResources();
                animIn.setTranslationX(Resources.getSystem().getDisplayMetrics().widthPixels);

                // After a 200 ms delay, the waiver container slides left by its own width over 400
                // ms. ConvertAnimationListener receives the activity and the incoming container.
                animOut.animate()
                        .setStartDelay(200)
                        .translationX(-(animOut.getWidth()))
                        .setDuration(400)
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .setListener(new ConvertAnimationListener(activity, animIn));

            }

            @Override
            public void onError(Result.ErrorResult errorResult) {
                String message = errorResult.getMessage();
                final ConvertHandler.WaiverHandler handler = ((ConvertHandler.WaiverHandler) listener);
                ConvertActivity.resetWaiverControls(handler.convertHandler.activity);
                handler.convertHandler.activity.showWaiverError(message);
            }
        };

        waiverRepository.subscribe(Schedulers.io(), AndroidSchedulers.mainThread(), resultCallback);
    }
}
