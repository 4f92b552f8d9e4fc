/*
 * Dialog button listener that dismisses the alertDialog held by the given BeepTopUpActivity;
 * unlike cancel, dismiss does not fire the dialog's cancel listener.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.BeepTopUpActivity;

public class DismissTopUpListener
	implements DialogInterface.OnClickListener {

	public final BeepTopUpActivity activity;

	public DismissTopUpListener(BeepTopUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.alertDialog.dismiss();
	}

}
