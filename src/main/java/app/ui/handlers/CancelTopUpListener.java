/*
 * Dialog button listener that cancels the alertDialog held by the given BeepTopUpActivity, not the
 * dialog passed into onClick.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.BeepTopUpActivity;

public class CancelTopUpListener
	implements DialogInterface.OnClickListener {

	public final BeepTopUpActivity activity;

	public CancelTopUpListener(BeepTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.alertDialog.cancel();
	}

}
