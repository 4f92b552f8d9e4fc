package com.braletix.coinsapp.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.mobile.core.account.AppSession;

/**
 * The Teller home (views built in code). View 1, for a signed-in user, offers the teller map
 * (AgentMapActivity) and the user's own teller order (CashInOptionsActivity's order check); view 2
 * asks the user to log in first. Nothing shows until TellerActivity picks the view with showView.
 */
public class TellerFragment extends Fragment {
    public LinearLayout rootView;
    public LinearLayout memberView;
    public TextView guestView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new LinearLayout(getActivity());
        rootView.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        rootView.setPadding(padding, padding, padding, padding);

        memberView = new LinearLayout(getActivity());
        memberView.setOrientation(LinearLayout.VERTICAL);
        memberView.addView(button("Find a teller near you", AgentMapActivity.class));
        memberView.addView(button("My teller orders", CashInOptionsActivity.class));
        memberView.setVisibility(View.GONE);
        rootView.addView(memberView);

        guestView = new TextView(getActivity());
        guestView.setGravity(Gravity.CENTER);
        guestView.setText("Log in to your wallet to trade with a teller.");
        guestView.setVisibility(View.GONE);
        rootView.addView(guestView);
        return rootView;
    }

    /** 1 shows the teller options, 2 the log-in notice; any other value hides both. */
    public void showView(int view) {
        if (rootView == null) {
            return;
        }
        memberView.setVisibility(view == 1 ? View.VISIBLE : View.GONE);
        guestView.setVisibility(view == 2 ? View.VISIBLE : View.GONE);
    }

    private Button button(String text, final Class<?> target) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), target);
                intent.putExtra("pin", AppSession.getInstance().pin);
                // CashInOptionsActivity then opens the customer's current order (or its rating, or
                // the map when there is none); AgentMapActivity reads no such extra.
                intent.putExtra("checkTellerOrder", true);
                startActivityForResult(intent, 0);
            }
        });
        return button;
    }
}
