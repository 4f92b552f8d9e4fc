/*
 * Builds a KYC card view that has a title, a description, an action button and an optional dismiss
 * button, all from one inflated layout with the given click listeners wired in. All three
 * constructors end in the seven-argument one. That constructor hides the dismiss button when no
 * dismiss listener is passed. The code passed in is returned by getCode, which KycCard uses for
 * sorting and analytics labels.
 */
package kyc.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

public class KycActionCard extends KycCard {

  public final View view;
  public final int type;

  public TextView titleView;
  public TextView descriptionView;
  public TextView dismissView;
  public TextView actionView;

  public KycActionCard(Context context, int type, String title, String description,
      String dismissText, View.OnClickListener dismissListener, String actionText,
      View.OnClickListener actionListener) {
    // Delegating first makes sure the views exist before the dismiss label is set. The label is
    // set even when dismissListener is null and the button is hidden.
    this(context, type, title, description, dismissListener, actionText, actionListener);
    this.dismissView.setText(dismissText);
  }

  public KycActionCard(Context context, int type, String title, String description,
      String actionText, View.OnClickListener actionListener) {
    // Passing a null dismiss listener makes the main constructor hide the dismiss button, so this
    // form gives an action-only card.
    this(context, type, title, description, null, actionText, actionListener);
  }

  public KycActionCard(Context context, int type, String title, String description,
      View.OnClickListener dismissListener, String actionText, View.OnClickListener actionListener)
  {
    // Inflating with a null parent means the root's layout params do not apply until a caller adds
    // getView() to a container.
    view = LayoutInflater.from(context).inflate(R.layout.card_kyc_prompt_with_action, null);
    this.type = type;

    titleView = (TextView) view.findViewById(com.appsflyer.R.id.title);
    descriptionView = (TextView) view.findViewById(R.id.description);
    dismissView = (TextView) view.findViewById(R.id.dismissButton);
    actionView = (TextView) view.findViewById(R.id.actionButton);

    titleView.setText(title);
    descriptionView.setText(description);

    // Without a listener the button is removed from layout with GONE rather than left visible and
    // inert.
    if (dismissListener == null) {
      dismissView.setVisibility(View.GONE);
    } else {
      dismissView.setOnClickListener(dismissListener);
    }

    actionView.setText(actionText);
    actionView.setOnClickListener(actionListener);
  }

  @Override public int getCode() {
    return type;
  }

  @Override public View getView() {
    return view;
  }

  @Override public String getStyle() {
    return "action_required";
  }

}
