package app.ui.card;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.cashout.outlets.ui.CashOutOutletsView;
import app.cashout.outlets.ui.CashOutOutletsViewImpl;

import d.q.h_2;

public class CardFactory {
    public final LayoutInflater inflater;
    public final h_2 owner;

    public CardFactory(LayoutInflater inflater, h_2 owner) {
        this.inflater = inflater;
        this.owner = owner;
    }

    /**
     * Each call inflates a new cash-out outlets card into parent. Nothing is cached or reused
     * between calls.
     */
    public CashOutOutletsView createCard(ViewGroup parent) {
        return new CashOutOutletsViewImpl(inflater, parent);
    }
}
