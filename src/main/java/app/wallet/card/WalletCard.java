/*
 * Contract for a dashboard card: getView is required, while balance hiding, refresh, resume and
 * pause default to doing nothing.
 */
package app.wallet.card;

import android.view.View;

import java.io.Serializable;

public interface WalletCard extends Serializable {
    default void setBalanceHidden(boolean hiddenState) {
    }

    View getView();

    default void refresh() {
    }

    default void resume() {
    }

    default void pause() {
    }
}
