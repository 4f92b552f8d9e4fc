package com.braletix.coinsapp.views.viewtools.editablefieldview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import asia.coins.mobile.R;

import f.e.b.a0.fb.editablegroup.ClearAndExitClickListener;
import f.e.b.a0.fb.editablegroup.EditModeOnClickListener;
import f.e.b.a0.fb.editablegroup.SaveClickListener;

/**
 * A block of EditableFieldViews edited together: an Edit action switches all fields to their
 * inputs, Save keeps the edited values and Cancel drops them. The action listener may veto each
 * step by returning false. Children given in the layout are placed in fieldContainer. A group that
 * is not editable (the default, until setEditable(true)) is a plain form: its inputs always show
 * and hold the fields' values.
 */
public class EditableFieldGroup extends LinearLayout {

    /**
     * Asked before each step; returning false stops it.
     */
    public interface ActionListener {
        boolean onEdit();
        boolean onSave();
        boolean onCancel();
    }

    public interface OnGroupUpdateListener extends ActionListener {
    }

    public ActionListener actionListener;
    public LinearLayout fieldContainer;
    public TextView editButton;
    public TextView saveButton;
    public TextView cancelButton;
    public boolean editable;
    public boolean editing;

    public EditableFieldGroup(Context context) {
        this(context, null);
    }

    public EditableFieldGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        actions.setGravity(Gravity.END);
        editButton = makeAction(context, R.string.edit, actions);
        cancelButton = makeAction(context, R.string.cancel, actions);
        saveButton = makeAction(context, R.string.save, actions);
        addView(actions, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        fieldContainer = new LinearLayout(context);
        fieldContainer.setOrientation(VERTICAL);
        addView(fieldContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editButton.setOnClickListener(new EditModeOnClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
        cancelButton.setOnClickListener(new ClearAndExitClickListener(this));
    }

    private static TextView makeAction(Context context, int textResId, LinearLayout parent) {
        TextView action = new TextView(context);
        action.setText(textResId);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        action.setPadding(pad, pad, pad, pad);
        parent.addView(action);
        return action;
    }

    /**
     * Moves the children declared in the layout into fieldContainer, then shows the current mode.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            fieldContainer.addView(child);
        }
        refresh();
    }

    public boolean isEditableField(int index) {
        return fieldContainer.getChildAt(index) instanceof EditableFieldView;
    }

    /**
     * Whether the group offers editing (Edit, Save, Cancel) at all. A group that is not editable
     * leaves edit mode and shows its fields' inputs.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            editing = false;
        }
        refresh();
    }

    public void setEditing(boolean editing) {
        this.editing = editable && editing;
        refresh();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setOnGroupUpdateListener(OnGroupUpdateListener listener) {
        this.actionListener = listener;
    }

    /**
     * A group that offers editing shows each field's input in edit mode and its saved value
     * otherwise, with the actions that fit the mode: Edit outside edit mode, Save and Cancel in it.
     * A group that offers no editing is a plain form: its fields show their inputs.
     */
    public void refresh() {
        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
            if (isEditableField(i)) {
                ((EditableFieldView) fieldContainer.getChildAt(i)).plain = !editable;
                ((EditableFieldView) fieldContainer.getChildAt(i)).setEditable(editing || !editable);
            }
        }
        editButton.setVisibility(editable && !editing ? VISIBLE : GONE);
        saveButton.setVisibility(editing ? VISIBLE : GONE);
        cancelButton.setVisibility(editing ? VISIBLE : GONE);
    }

    /**
     * Keeps every field's edited value and leaves edit mode.
     */
    public void save() {
        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
            if (isEditableField(i)) {
                ((EditableFieldView) fieldContainer.getChildAt(i)).save();
            }
        }
        setEditing(false);
    }

    public boolean hasPendingChanges() {
        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
            if (isEditableField(i) && ((EditableFieldView) fieldContainer.getChildAt(i)).hasChanges()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The inputs still hold values that are not saved (the screens ask to save them before they send
     * the form). A plain form has nothing to save.
     */
    public boolean isFilled() {
        return hasPendingChanges();
    }

    /**
     * An edit is in progress (the screens keep it as the editing flag).
     */
    public boolean isValid() {
        return editing;
    }
}
