package app.ui.handlers;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertController;

import asia.coins.mobile.R;

import com.airbnb.lottie.LottieAnimationView;

import d.b.k.m_2;
import d.m.d.c_2;

import f.r.a.b_2;

/**
 * The user cannot close this dialog with back or an outside tap, so the owner has to stop the
 * animation and dismiss it.
 */
public class PaymentProcessingDialog extends c_2 {
    public LottieAnimationView loadingAnimation;

    /**
     * Does nothing before onCreateDialog has run or while the animation is not playing.
     */
    public void stopAnimation() {
        if (loadingAnimation != null && loadingAnimation.isAnimating()) {
            loadingAnimation.f();
            loadingAnimation.b(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        b_2.b(getActivity()).a(null, "MainPaymentProcessingDialog", null, null);

        View processingView = getActivity().getLayoutInflater().inflate(R.layout.fragment_main_payment_processing, null);

        loadingAnimation = (LottieAnimationView) processingView.findViewById(R.id.loadingAnimation);
        loadingAnimation.setImageAssetsFolder("MainPaymentProcessing");
        loadingAnimation.setAnimation("main_payment_processing_part1.json");
        loadingAnimation.g();

        m_2.a builder = new m_2.a(getActivity());

        AlertController.b_2 params = builder.a;
        params.z = processingView;
        params.y = 0;
        params.E = false;

        Dialog dialog = builder.a();
        // Both calls are needed: one for the fragment and one for taps outside the dialog window.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
