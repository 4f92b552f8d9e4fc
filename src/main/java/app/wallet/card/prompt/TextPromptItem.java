/*
 * A prompt entry without an action button, built from the same layout as ActionPromptItem. One
 * constructor shows only a title and the other shows a title and a description. As with every
 * PromptItem, the type passed in sets its sort priority.
 */
package app.wallet.card.prompt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

public class TextPromptItem
  extends PromptItem
{
  public final int type;
  public final View view;
  public TextView description;
  public TextView title;
  
  /**
   * Title-only form. The description view is hidden but never stored, so the description field
   * stays null for items built this way.
   */
  public TextPromptItem(Context context, int type, String titleText)
  {
    this.view = LayoutInflater.from(context).inflate(R.layout.card_wu_prompt, null);
    this.type = type;
    this.title = ((TextView)this.view.findViewById(com.appsflyer.R.id.title));
    this.title.setText(titleText);
    this.view.findViewById(R.id.description).setVisibility(View.GONE);
    this.view.findViewById(R.id.actionButton).setVisibility(View.GONE);
  }
  
  /**
   * Title-and-description form, in which only the action button is hidden.
   */
  public TextPromptItem(Context context, int type, String titleText, String descriptionText)
  {
    this.view = LayoutInflater.from(context).inflate(R.layout.card_wu_prompt, null);
    this.type = type;
    this.title = ((TextView)this.view.findViewById(com.appsflyer.R.id.title));
    this.description = ((TextView)this.view.findViewById(R.id.description));
    this.title.setText(titleText);
    this.description.setText(descriptionText);
    this.view.findViewById(R.id.actionButton).setVisibility(View.GONE);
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
