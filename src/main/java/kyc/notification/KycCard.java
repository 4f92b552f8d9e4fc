/*
 * Base type for KYC notification cards. Subclasses supply a numeric code, a view and a style
 * string. This class derives an analytics label and a sort rank from the code alone. compareTo
 * orders cards by getSortOrder, so sorting puts rank 1 first and unlisted codes, at rank 10, last.
 */
package kyc.notification;

import android.content.Intent;
import android.view.View;

import java.io.Serializable;

public abstract class KycCard implements Serializable, Comparable {

  public abstract int getCode();

  public abstract View getView();

  public abstract String getStyle();

  /**
   * Optional intent a card can carry; KycCardManager reads an "updateRequest" extra from it for
   * the stop-change and dismiss actions.
   */
  public Intent intent;

  public String getTypeName() {
    return labelFor(getCode());
  }

  // Cards with a lower value are sorted first.
  public int getSortOrder() {
    // Codes not listed here get 10 and sort last. For example, code 12 (order 1) sorts before
    // code 1 (order 4).
    switch (getCode()) {
      case 1:
      case 3:
        return 4;

      case 2:
      case 4:
      case 7:
      case 10:
        return 5;

      case 5:
        return 6;

      case 6:
      case 9:
      case 24:
        return 7;

      case 8:
      case 11:
      case 26:
      case 28:
      case 31:
        return 8;

      case 12:
      case 14:
        return 1;

      case 15:
        return 2;

      case 20:
      case 21:
      case 22:
      case 23:
      case 25:
      case 27:
      case 29:
      case 30:
        return 3;

      default:
        return 10;
    }
  }

  @Override
  public int compareTo(Object o) {
    // Casting throws ClassCastException when o is not a KycCard, because the raw Comparable
    // accepts any object. Example: a code 15 card (rank 2) compared with a code 5 card (rank 6)
    // gives a negative result, so the code 15 card sorts first.
    KycCard card = (KycCard) o;
    return Integer.valueOf(getSortOrder()).compareTo(card.getSortOrder());
  }

  /**
   * Only code 15 counts, the same code that labelFor maps to "helpCenter".
   */
  public Boolean isHelpCenter() {
    if (getCode() == 15) {
      return true;
    }
    return false;
  }

  /**
   * Gives the label that the manager's listeners log as the analytics "type". Codes 13 and 16 to
   * 19, and any code not listed, fall through to "Default"; code 20 shares "ID" with the identity
   * codes.
   */
  public static String labelFor(int code) {
    switch (code) {
      case 1:
      case 2:
        return "selfie";
      case 3:
      case 4:
      case 6:
      case 7:
      case 8:
      case 20:
        return "ID";
      case 5:
        return "consentForm";
      case 9:
      case 10:
      case 11:
        return "address";
      case 12:
        return "email";
      case 14:
        return "mobile";
      case 15:
        return "helpCenter";
      case 21:
        return "KYC Refresher- Informed User";
      case 22:
        return "KYC Refresher- With Deadline";
      case 23:
        return "KYC Refresher- Grace Period";
      case 24:
        return "KYC Refresher- All Verifs Submitted";
      case 25:
      case 26:
        return "KYC Refresher- Selfie";
      case 27:
      case 28:
        return "KYC Refresher- ID";
      case 29:
        return "KYC Refresher- Level Downgraded";
      case 30:
      case 31:
        return "KYC Refresher- Address";
      default:
        return "Default";
    }
  }
}
