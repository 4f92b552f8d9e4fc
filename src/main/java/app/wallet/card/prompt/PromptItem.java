/*
 * Base type for prompt entries. Subclasses supply a view and a numeric type, and the type decides
 * the priority used for ordering, so sorting a list of items puts the highest-priority prompt
 * first.
 */
package app.wallet.card.prompt;

import android.view.View;

import java.io.Serializable;

public abstract class PromptItem
  implements Serializable, Comparable
{
  public abstract View getView();

  public abstract int getType();

  // Lower values sort first.
  public int getPriority()
  {
    int unverifiedEmailPriority = 10;

    // Types map to priorities 1 through 9 in the order 8, 9, 1, 2, 3, 5, 6, 7, 4, and any other
    // type falls to 10.
    switch (getType())
    {
      default:
        return unverifiedEmailPriority;
      case 8:
        return 1;
      case 9:
        return 2;
      case 1:
        return 3;
      case 2:
        return 4;
      case 3:
        return 5;
      case 5:
        return 6;
      case 6:
        return 7;
      case 7:
        return 8;
      case 4:
        return 9;
    }
  }

  @Override
  public int compareTo(Object o)
  {
    // Because Comparable is raw, a non-PromptItem argument throws ClassCastException here. For
    // example, type 8 (priority 1) compared with type 4 (priority 9) returns a negative value, so
    // type 8 comes first; equal priorities return 0.
    PromptItem item = (PromptItem) o;

    int itemPriority = item.getPriority();

    return Integer.valueOf(getPriority()).compareTo(itemPriority);
  }
}
