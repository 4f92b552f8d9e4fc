/*
 * Builds a "warning"-style card from the no-action prompt layout, with the title and description
 * filled in and a single button that runs the given listener. Only the layout and the style string
 * differ from KycInfoCard. getCode returns the code given at construction, which KycCard uses for
 * ranking and analytics labels.
 */
package kyc.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

public class KycWarningCard extends KycCard {

  public final View view;
  public final int type;

  public TextView titleView;
  public TextView descriptionView;
  public TextView buttonView;

  public KycWarningCard(Context context, int type, String title, String description,
      View.OnClickListener listener) {
    // The null parent leaves the view detached until a caller attaches getView() to a container.
    view = LayoutInflater.from(context).inflate(R.layout.card_kyc_prompt_no_action, null);
    this.type = type;

    titleView = (TextView) view.findViewById(com.appsflyer.R.id.title);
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
    return "warning";
  }
}
