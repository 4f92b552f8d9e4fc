/*
 * A dialog that the user cannot cancel, which plays the first part of a Lottie payment-processing
 * animation. stopAnimation lets the owner stop it.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import asia.coins.mobile.R;

import com.airbnb.lottie.LottieAnimationView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.segment.analytics.Analytics;

public class PaymentProcessingDialog extends DialogFragment {
    public LottieAnimationView loadingAnimation;

    /**
     * This does nothing before onCreateDialog has run or once the animation has stopped. Turning
     * looping off makes any later play run just once.
     */
    public void stopAnimation() {
        if (loadingAnimation != null && loadingAnimation.isAnimating()) {
            loadingAnimation.cancelAnimation();
            loadingAnimation.loop(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Analytics.with(getActivity()).screen(null, "MainPaymentProcessingDialog", null, null);

        View processingView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_payment_processing, null);

        loadingAnimation = (LottieAnimationView) processingView.findViewById(R.id.loadingAnimation);
        // The images referenced by the animation JSON are read from the MainPaymentProcessing
        // assets folder.
        loadingAnimation.setImageAssetsFolder("MainPaymentProcessing");
        loadingAnimation.setAnimation("main_payment_processing_part1.json");
        loadingAnimation.playAnimation();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(processingView);

        Dialog dialog = builder.create();
        // setCancelable(false) blocks cancelling through the back button, and
        // setCanceledOnTouchOutside(false) blocks taps outside the window.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
