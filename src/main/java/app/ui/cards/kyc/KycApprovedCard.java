package app.ui.cards.kyc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

import kyc.notification.KycCard;

/**
 * Card with the "success" style, shown when the ID (code 8) or the address (code 11) is approved.
 * Its one button runs the given listener, and the button text stays as the layout defines it.
 */
public class KycApprovedCard extends KycCard {

  public final View view;
  public final int type;

  public TextView titleView;
  public TextView descriptionView;
  public TextView buttonView;

  public KycApprovedCard(Context context, int type, String title, String description,
      View.OnClickListener listener) {
    view = LayoutInflater.from(context).inflate(R.layout.card_kyc_prompt_complete, null);
    this.type = type;

    titleView = (TextView) view.findViewById(R.id.title);
    descriptionView = (TextView) view.findViewById(R.id.description);
    buttonView = (TextView) view.findViewById(R.id.button);

    titleView.setText(title);
    descriptionView.setText(description);

    buttonView.setOnClickListener(listener);
  }

  @Override public int getCode() {
    return type;
  }

  @Override public View getView() {
    return view;
  }

  @Override public String getStyle() {
    return "success";
  }
}
