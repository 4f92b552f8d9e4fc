/*
 * Holds a LayoutInflater and a Lifecycle, and builds CashOutOutletsView cards by handing the
 * inflater and the given parent ViewGroup to CashOutOutletsViewImpl.
 */
package app.ui.card;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.cashout.outlets.ui.CashOutOutletsView;
import app.cashout.outlets.ui.CashOutOutletsViewImpl;

import androidx.lifecycle.Lifecycle;

public class CardFactory {
    public final LayoutInflater inflater;
    public final Lifecycle owner;

    public CardFactory(LayoutInflater inflater, Lifecycle owner) {
        this.inflater = inflater;
        this.owner = owner;
    }

    public CashOutOutletsView createCard(ViewGroup parent) {
        return new CashOutOutletsViewImpl(inflater, parent);
    }
}
