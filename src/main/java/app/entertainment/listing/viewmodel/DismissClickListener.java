/*
 * Dialog button handler that dismisses its dialog whichever button was pressed; the constructor
 * argument plays no part in that.
 */
package app.entertainment.listing.viewmodel;

import android.content.DialogInterface;

import androidx.lifecycle.Observer;
import com.braletix.coinsapp.services.miniservices.entertainment.view.listing.EntertainmentListingActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {

    public DismissClickListener(Observer<?> owner) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
