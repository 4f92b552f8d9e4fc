package app.entertainment.listing.viewmodel;

import android.content.DialogInterface;

import com.braletix.coinsapp.services.miniservices.entertainment.view.listing.EntertainmentListingActivity$DialogHandler;
import com.braletix.coinsapp.services.miniservices.entertainment.view.listing.EntertainmentListingActivity;

/**
 * Closes the dialog whichever button was pressed. The owner argument is accepted but never stored.
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(EntertainmentListingActivity$DialogHandler owner) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
