/*
 * Inflates the update-prompt card layout and exposes its view and button. The card starts GONE,
 * and this class neither shows it nor attaches a listener to updateButton.
 */
package app.wallet.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import asia.coins.mobile.R;

public class UpdatePromptCard
  implements WalletCard
{
  public View view;
  public Button updateButton;

  public UpdatePromptCard(Context context)
  {
    this.view = LayoutInflater.from(context).inflate(R.layout.card_update_prompt, null);
    this.updateButton = ((Button)this.view.findViewById(R.id.button));
    this.view.setVisibility(View.GONE);
  }

  @Override
  public View getView()
  {
    return this.view;
  }
}
