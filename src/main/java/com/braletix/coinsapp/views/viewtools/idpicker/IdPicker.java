package com.braletix.coinsapp.views.viewtools.idpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;

import app.auth.DocumentTypes;
import app.verification.Identity;
import f.e.b.a0.fb.idtype.IdPickerFirstListener;
import f.e.b.a0.fb.idtype.IdPickerSecondListener;
import f.e.b.a0.fb.idtype.IdTypeAdapter;

/**
 * Lets the user choose the type of ID to upload: a title, the chosen type, and below it the
 * primary IDs and then the other accepted IDs. The IDs meant for minors (student ID, DSWD
 * certificate) are offered only after setAdult(false). Tapping the chosen type opens the lists again.
 */
public class IdPicker extends LinearLayout {

    /** Hears the chosen ID type; the methods are optional. */
    public interface Listener {
        default void onIdTypeSelected(String type) {
        }
    }

    public TextView titleText;
    public TextView selectedText;
    public RecyclerView primaryList;
    public RecyclerView secondaryList;
    public Listener listener;
    public String selectedValue;
    public boolean adult = true;

    public IdPicker(Context context) {
        this(context, null);
    }

    public IdPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleText = new TextView(context);
        selectedText = new TextView(context);
        primaryList = new RecyclerView(context);
        secondaryList = new RecyclerView(context);
        primaryList.setLayoutManager(new LinearLayoutManager(context));
        secondaryList.setLayoutManager(new LinearLayoutManager(context));
        addView(titleText);
        addView(selectedText);
        addView(primaryList);
        addView(secondaryList);
        selectedText.setVisibility(GONE);
        selectedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLists(true);
            }
        });
        buildLists();
    }

    /** Fills both lists from DocumentTypes; adults are not offered the IDs meant for minors. */
    public final void buildLists() {
        LinkedHashMap<String, Identity> primary = new LinkedHashMap<>();
        LinkedHashMap<String, Identity> secondary = new LinkedHashMap<>();
        for (Map.Entry<String, Identity> entry : DocumentTypes.getDocumentMap(adult).entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            (entry.getValue().isPrimaryIdentity() ? primary : secondary).put(entry.getKey(), entry.getValue());
        }
        IdTypeAdapter primaryAdapter = new IdTypeAdapter(primary);
        primaryAdapter.setListener(new IdPickerFirstListener(this));
        primaryList.setAdapter(primaryAdapter);
        IdTypeAdapter secondaryAdapter = new IdTypeAdapter(secondary);
        secondaryAdapter.sortIdTypes();
        secondaryAdapter.setListener(new IdPickerSecondListener(this));
        secondaryList.setAdapter(secondaryAdapter);
    }

    public final void showLists(boolean show) {
        primaryList.setVisibility(show ? VISIBLE : GONE);
        secondaryList.setVisibility(show ? VISIBLE : GONE);
        selectedText.setVisibility(show || selectedValue == null ? GONE : VISIBLE);
    }

    /** Chooses the type, closes the lists and tells the listener. */
    public static void selectIdType(IdPicker picker, String type) {
        picker.setSelectedValue(type);
        if (picker.listener != null) {
            picker.listener.onIdTypeSelected(type);
        }
    }

    public void setSelectedValue(String type) {
        selectedValue = type;
        Identity identity = type == null ? null : DocumentTypes.getDocumentType(type);
        selectedText.setText(identity != null ? identity.number : type);
        showLists(type == null);
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
        buildLists();
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
