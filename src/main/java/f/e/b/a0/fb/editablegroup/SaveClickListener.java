/*
 * Click handler that calls the EditableFieldGroup's save. The save is skipped when an action
 * listener is set and its onSave returns false.
 */
package f.e.b.a0.fb.editablegroup;

import android.view.View;

import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldGroup;

public class SaveClickListener implements View.OnClickListener {

    public final EditableFieldGroup group;

    public SaveClickListener(EditableFieldGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        EditableFieldGroup.ActionListener actionListener = group.actionListener;
        if (actionListener == null || actionListener.onSave()) {
            group.save();
        }
    }

}
