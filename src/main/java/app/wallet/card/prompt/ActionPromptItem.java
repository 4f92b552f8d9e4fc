/*
 * A prompt entry with a title, a description and a labelled action button whose clicks go to the
 * listener passed in. It inflates the same prompt layout as TextPromptItem but fills in all three
 * parts. The type given at construction is returned by getType, which PromptItem maps to a sort
 * priority.
 */
package app.wallet.card.prompt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

public class ActionPromptItem
  extends PromptItem
{
  public TextView actionButton;
  public final int type;
  public final View view;
  public TextView description;
  public TextView title;
  
  public ActionPromptItem(Context context, int type, String titleText, String descriptionText, String actionLabel, View.OnClickListener actionListener)
  {
    this.view = LayoutInflater.from(context).inflate(R.layout.card_wu_prompt, null);
    this.type = type;
    this.title = ((TextView)this.view.findViewById(com.appsflyer.R.id.title));
    this.description = ((TextView)this.view.findViewById(R.id.description));
    this.title.setText(titleText);
    this.description.setText(descriptionText);
    this.actionButton = ((TextView)this.view.findViewById(R.id.actionButton));
    this.actionButton.setText(actionLabel);
    this.actionButton.setOnClickListener(actionListener);
  }
  
  @Override
  public int getType()
  {
    return this.type;
  }
  
  @Override
  public View getView()
  {
    return this.view;
  }
}
