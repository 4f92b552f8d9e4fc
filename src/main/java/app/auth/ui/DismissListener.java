/*
 * Dialog button handler that only closes the dialog; its constructor keeps nothing from the given
 * view.
 */
package app.auth.ui;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnClickListener {

	public DismissListener(SignupView view) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
