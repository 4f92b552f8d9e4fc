/*
 * Dialog button listener whose click simply cancels the dialog, whatever button index is passed.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.braletix.coinsapp.views.JaldeTiaActivity;

public class JaldeTiaCancelListener implements DialogInterface.OnClickListener {

    public JaldeTiaCancelListener(JaldeTiaActivity jaldeTiaActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
