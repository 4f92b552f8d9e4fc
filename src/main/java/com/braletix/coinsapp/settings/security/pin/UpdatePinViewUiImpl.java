/*
 * Four-box PIN pad for the change-PIN flow; it tracks which step it is in and routes each
 * completed entry to the matching listener method. viewState moves from the current-PIN step to
 * the new-PIN step (hideLoading), then to the confirm step (showPinDisabled) and then to success
 * (showLoading). The listener calls hideLoading again to return after a mismatch. The keypad's
 * change callback lights up one box per typed digit, and the complete callback dispatches after a
 * short delay. getState and renderState expose only viewState, so the activity can restore the
 * step.
 */
package com.braletix.coinsapp.settings.security.pin;

import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import asia.coins.mobile.R;

import app.settings.pin.PinAnimationListener;
import app.settings.pin.UpdatePinView;

import com.andrognito.pinlockview.PinLockView;
import com.braletix.coinsapp.base.viewui.BaseLifecycleAwareObservableViewUi;

import com.andrognito.pinlockview.PinLockListener;

import java.util.HashMap;
import java.util.Map;

public class UpdatePinViewUiImpl extends BaseLifecycleAwareObservableViewUi<UpdatePinView.UpdatePinViewListener> implements UpdatePinView {

    public View[] pinBoxes;
    public PinLockView pinLockView;
    public TextView headerView, descriptionView, errorView;
    public Button ctaButton;

    public static void clearPinBoxesOf(UpdatePinViewUiImpl presenter) {
        presenter.clearPinBoxes();
    }

    /**
     * Step names. viewState is only ever assigned these constants, which is why the dispatch below
     * can compare references.
     */
    public static final String VIEW_STATE_CHECK_CURRENT_PIN = "view_state_check_current_pin";
    public static final String VIEW_STATE_CHECK_INPUT_NEW_1 = "view_state_check_input_new_1";
    public static final String VIEW_STATE_CHECK_INPUT_NEW_CONFIRM = "view_state_check_input_new_confirm";
    public static final String VIEW_STATE_UPDATE_SUCCESS = "view_state_update_success";

    /**
     * Null until showPinSetup or renderState sets a step; a completed entry while it is null
     * reaches no listener.
     */
    public String viewState;

    public View successContainer;
    public View detailsContainer;

    public UpdatePinViewUiImpl(LifecycleOwner owner, LayoutInflater inflater, ViewGroup parent) {
        super(owner.getLifecycle(), inflater, parent);

        pinBoxes = new View[]{
                findChildView(R.id.pinBox0),
                findChildView(R.id.pinBox1),
                findChildView(R.id.pinBox2),
                findChildView(R.id.pinBox3)
        };

        headerView = (TextView) findChildView(R.id.header);
        descriptionView = (TextView) findChildView(R.id.description);
        errorView = (TextView) findChildView(R.id.errorText);
        pinLockView = (PinLockView) findChildView(R.id.pin_lock_view);
        successContainer = findChildView(R.id.successContainer);
        detailsContainer = findChildView(R.id.detailsContainer);
        ctaButton = (Button) findChildView(R.id.cta);

        // The call-to-action button reports onBack, which the activity answers by finishing.
        ctaButton.setOnClickListener((v) -> {
            for(UpdatePinViewListener listener : getListeners()) {
                listener.onBack();
            }
        });

        // The length matches the four pinBoxes indexed throughout this class.
        pinLockView.setPinLength(4);
        pinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String s) {
                pinBoxes[0].setSelected(true);
                pinBoxes[1].setSelected(true);
                pinBoxes[2].setSelected(true);
                pinBoxes[3].setSelected(true);

                final String pinCode = s;

                // The 200 ms delay leaves all four boxes shown as filled before the listener runs,
                // and the listener may clear them through showSuccess. The Handler posts to the
                // looper of the thread this callback runs on.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        for(UpdatePinView.UpdatePinViewListener listener : getListeners()) {
                            // At the success step no branch matches, so entries are ignored.
                            if(viewState == VIEW_STATE_CHECK_CURRENT_PIN) {
                                listener.onPinChanged(pinCode);
                            } else if(viewState == VIEW_STATE_CHECK_INPUT_NEW_1) {
                                listener.onPinEntered(pinCode);
                            } else if(viewState == VIEW_STATE_CHECK_INPUT_NEW_CONFIRM) {
                                listener.onPinConfirmed(pinCode);
                            }
                        }
                    }
                }, 200);


            }

            @Override
            public void onPinChange(int patternSize, String pin) {
                // Boxes before index patternSize are selected; for example, 3 digits select boxes
                // 0 to 2. Deleting back to zero clears them all.
                if (patternSize == 0) {
                    clearPinBoxes();
                } else if (patternSize == 1) {
                    pinBoxes[0].setSelected(true);
                    pinBoxes[1].setSelected(false);
                    pinBoxes[2].setSelected(false);
                    pinBoxes[3].setSelected(false);

                    // The first digit of a new attempt re-enables the boxes and hides the error
                    // that showPinError set.
                    pinBoxes[0].setEnabled(true);
                    pinBoxes[1].setEnabled(true);
                    pinBoxes[2].setEnabled(true);
                    pinBoxes[3].setEnabled(true);

                    errorView.setText("");
                    errorView.setVisibility(View.GONE);
                } else if (patternSize == 2) {
                    pinBoxes[0].setSelected(true);
                    pinBoxes[1].setSelected(true);
                    pinBoxes[2].setSelected(false);
                    pinBoxes[3].setSelected(false);
                } else if (patternSize == 3) {
                    pinBoxes[0].setSelected(true);
                    pinBoxes[1].setSelected(true);
                    pinBoxes[2].setSelected(true);
                    pinBoxes[3].setSelected(false);
                } else if (patternSize == 4) {
                    pinBoxes[0].setSelected(true);
                    pinBoxes[1].setSelected(true);
                    pinBoxes[2].setSelected(true);
                    pinBoxes[3].setSelected(true);
                }
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_change_pin;
    }

    @Override
    public void showSuccess() {
        // Clears both the boxes and the keypad's typed digits, so the next step starts empty.
        clearPinBoxes();
        pinLockView.resetPinLockView();
    }

    @Override
    public void showLoading() {


        // Read before viewState is overwritten. Only a live confirm animates, while restoring the
        // success step through renderState jumps straight to the final layout.
        boolean fromConfirm = viewState == VIEW_STATE_CHECK_INPUT_NEW_CONFIRM;
        viewState = VIEW_STATE_UPDATE_SUCCESS;

          if(fromConfirm) {
              Resources r = this.getContext().getResources();
              int width = Resources.getSystem().getDisplayMetrics().widthPixels;

              // The success content starts one screen width to the right. After 200 ms the details
              // slide left by their own width over 400 ms, and PinAnimationListener receives the
              // animation events.
              successContainer.setTranslationX(width);

              detailsContainer.animate()
                      .setStartDelay(200)
                      .translationX(-detailsContainer.getWidth())
                      .setDuration(400)
                      .setInterpolator(new FastOutSlowInInterpolator())
                      .setListener(new PinAnimationListener(this));
          } else {
              successContainer.setVisibility(View.VISIBLE);
              detailsContainer.setVisibility(View.GONE);
          }
    }

    @Override
    public void showPinSetup() {
        viewState = VIEW_STATE_CHECK_CURRENT_PIN;
        headerView.setText(R.string.enter_current_pin_title);
        descriptionView.setText(R.string.update_pin_description);
    }

    @Override
    public void hideLoading() {
        viewState = VIEW_STATE_CHECK_INPUT_NEW_1;
        headerView.setText(R.string.enter_new_pin_title);
        descriptionView.setText(R.string.enter_new_pin_description);
    }

    @Override
    public void showPinError(String errorMessage) {

        // The boxes stay disabled to show the error state until the next first digit re-enables
        // them in onPinChange.
        pinBoxes[0].setEnabled(false);
        pinBoxes[1].setEnabled(false);
        pinBoxes[2].setEnabled(false);
        pinBoxes[3].setEnabled(false);

        errorView.setText(errorMessage);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPinDisabled() {
        viewState = VIEW_STATE_CHECK_INPUT_NEW_CONFIRM;
        headerView.setText(R.string.enter_new_pin_again_title);
        descriptionView.setText(R.string.enter_new_pin_again_description);
    }

    public final void clearPinBoxes() {
        pinBoxes[0].setSelected(false);
        pinBoxes[1].setSelected(false);
        pinBoxes[2].setSelected(false);
        pinBoxes[3].setSelected(false);
    }

    /**
     * Returns a view to its untranslated position using the same 400 ms and interpolator as the
     * slide-out.
     */
    public final void slideBackIn(View v) {
        v.animate().translationX(0).setDuration(400).setInterpolator(new FastOutSlowInInterpolator());
    }

    @Override
    public Map<String, String> getState() {
        Map<String, String> outState = new HashMap<>();
        // Only the step is saved, and it may be null before a step is set.
        outState.put("view_state", viewState);
        return outState;
    }

    @Override
    public void renderState(Map<String, String> inState) {

        // Without view_state, or with an unknown value, the current step is left unchanged; each
        // known value calls the method that enters that step.
        if (inState.containsKey("view_state")) {
            if (inState.get("view_state").equals(VIEW_STATE_CHECK_CURRENT_PIN)) {
                showPinSetup();
            } else if (inState.get("view_state").equals(VIEW_STATE_CHECK_INPUT_NEW_1)) {
                hideLoading();
            } else if (inState.get("view_state").equals(VIEW_STATE_CHECK_INPUT_NEW_CONFIRM)) {
                showPinDisabled();
            } else if (inState.get("view_state").equals(VIEW_STATE_UPDATE_SUCCESS)) {
                showLoading();
            }
        }
    }
}
