/*
 * Click handler that cancels an edit of an EditableFieldGroup. When no action listener is set, or
 * its onCancel returns true, every child for which isEditableField is true is reset and the group
 * leaves edit mode.
 */
package f.e.b.a0.fb.editablegroup;

import android.view.View;

import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldGroup;
import com.braletix.coinsapp.views.viewtools.editablefieldview.EditableFieldView;

public class ClearAndExitClickListener implements View.OnClickListener {

    public final EditableFieldGroup group;

    public ClearAndExitClickListener(EditableFieldGroup group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        EditableFieldGroup.ActionListener actionListener = group.actionListener;
        // A false from onCancel vetoes the whole cancel, and nothing is reset.
        if (actionListener == null || actionListener.onCancel()) {
            for (int i = 0; i < group.fieldContainer.getChildCount(); i++) {
                if (group.isEditableField(i)) {
                    ((EditableFieldView) group.fieldContainer.getChildAt(i)).reset();
                }
            }
            group.setEditing(false);
        }
    }

}
