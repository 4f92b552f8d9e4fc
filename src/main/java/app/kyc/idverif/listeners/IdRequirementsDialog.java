/*
 * Bottom sheet that explains the ID requirements and offers three exits: continue, later or close.
 * Each button does nothing until a listener has been set. Once one is set, a button dismisses the
 * sheet and reaches into the listener, cast to RequiredIdsCallback. Continue starts the next page
 * from that callback's activity, while later and close call its matching methods. Any dismissal
 * then clears the selected state of the button the callback tracks.
 */
package app.kyc.idverif.listeners;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.AccountCheckActivity;
import com.braletix.coinsapp.views.RequiredIdsCallback;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class IdRequirementsDialog extends BottomSheetDialogFragment {

  public interface Listener{
    void onCancelled();
    void openNoIdVerification();
  }

  public Listener listener;

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.dialog_fragment_id_verif_requirements, viewGroup, false);

    Button nextButton = (Button) view.findViewById(R.id.nextButton);
    Button laterButton = (Button) view.findViewById(R.id.laterButton);
    ImageButton closeButton = (ImageButton) view.findViewById(R.id.closeButton);

    // Continue takes the AccountCheckActivity held by the callback's click listener and starts the
    // page built for the "account_check" step with that activity's identity verification, as a
    // result request with code 6.
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          dismiss();
          AccountCheckActivity activity = ((RequiredIdsCallback) listener).clickListener.activity;
          activity.startActivityForResult(activity.pageProvider.buildNextIntent("account_check", activity, activity.identityVerification), 6);
        }
      }
    });

    laterButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          dismiss();
          ((RequiredIdsCallback) listener).openNoIdVerification();
        }
      }
    });

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          dismiss();
          ((RequiredIdsCallback) listener).onCancelled();
        }
      }
    });

    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialogInterface) {
    super.onDismiss(dialogInterface);

    // This runs on every dismissal, from a button or not, so with a listener set the button that
    // opened the sheet ends up deselected.
    if (listener != null) {
      ((RequiredIdsCallback) listener).clickListener.button.setSelected(false);
    }
  }
}
