/*
 * Contract for the receive screen's UI. It displays envelope previews, redemption results,
 * loading, error, progress and button states, and it holds ReceiveViewListeners through
 * ListenerRegistry so that user taps are reported back to them.
 */
package fendatia.receive.view;

import android.animation.AnimatorListenerAdapter;

import app.redenvelope.RedEnvelopeItem;
import app.redenvelope.RedEnvelopeRequest;
import app.ui.card.ListenerRegistry;

public interface ReceiveView extends ListenerRegistry<ReceiveView.ReceiveViewListener> {

      /**
       * Dismiss and retry share one callback, as do share and continue, so a listener learns only
       * which pair was tapped.
       */
      public interface ReceiveViewListener {

            void onBackClicked();

            void onDetailsClicked();

            void onHelpClicked();

            void onDismissOrRetryClicked();

            void onShareOrContinueClicked();

            void onRedeemClicked();
      }

      void showEnvelope(RedEnvelopeRequest preview);

      void showClaimants(RedEnvelopeItem preview);

      void setLoading(boolean isLoading);

      void setContentVisible(boolean isVisible);

      void runCoverAnimation(AnimatorListenerAdapter animatorListener);

      void postOnCover(Runnable runnable);

      void hideKeyboard();

      void setButtonEnabled(boolean isEnabled);

      void setProgressVisible(boolean isVisible);

      void showError();
}
