/*
 * Click handler that puts an EditableFieldGroup into edit mode. It does nothing when an action
 * listener is set and its onEdit returns false.
 */
package f.e.b.a0.fb.editablegroup;

import android.view.View;

import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldGroup;

public class EditModeOnClickListener implements View.OnClickListener {

    public final EditableFieldGroup group;

    public EditModeOnClickListener(EditableFieldGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        EditableFieldGroup.ActionListener actionListener = group.actionListener;
        if (actionListener == null || actionListener.onEdit()) {
            group.setEditing(true);
        }
    }

}
