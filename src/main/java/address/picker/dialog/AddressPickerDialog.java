/*
 * Bottom-sheet dialog that shows a list of address items narrowed by the text in a filter field.
 * Items enter through setItems into itemsSubject, and the filter text lives in filterSubject;
 * combineLatest pairs the newest of each, FilterFunction filters the list, and AddressListConsumer
 * writes the result into the adapter. The adapter, hint, listener, focusOnShow and showEmptyState
 * are read once in onCreateView, so their setters must run before the view is created. The list
 * subscription exists from onCreateView until onDestroyView.
 */
package address.picker.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import address.picker.AddressItem;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

public class AddressPickerDialog<X> extends BottomSheetDialogFragment {
    public ImageButton clearButton;
    public EditText filterInput;
    public PickerListener listener;
    public RecyclerView recyclerView;
    /**
     * Both subjects start with a value and replay their newest one, so combineLatest emits as soon
     * as it subscribes, using the empty defaults if nothing was set yet.
     */
    public io.reactivex.subjects.BehaviorSubject<String> filterSubject = io.reactivex.subjects.BehaviorSubject.createDefault("");
    /**
     * setItems may run before the view exists; the subject keeps the newest list until the
     * subscription in onCreateView reads it.
     */
    public io.reactivex.subjects.BehaviorSubject<ArrayList<AddressItem<X>>> itemsSubject = io.reactivex.subjects.BehaviorSubject.createDefault(new ArrayList());
    public AddressAdapter adapter;
    public String hint;
    public LinearLayout emptyContainer;
    public TextView emptyOptionsText;
    public boolean showEmptyState;
    public boolean focusOnShow = false;
    /**
     * Kept so onDestroyView can stop the stream; each onCreateView makes a new subscription.
     */
    private io.reactivex.disposables.Disposable listSubscription;

    public void setItems(ArrayList<AddressItem<X>> items) {
        this.itemsSubject.onNext(items);
    }

    public void setFocusOnShow(boolean focusOnShow) {
        this.focusOnShow = focusOnShow;
    }

    public void setShowEmptyState(boolean showEmptyState) {
        this.showEmptyState = showEmptyState;
    }

    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup viewGroup, Bundle bundle) {
        // getDialog can be null here; when it is not, the show listener expands the sheet once it
        // appears.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnShowListener(new BottomSheetExpander(this));
        }
        View view = layoutInflater.inflate(R.layout.dialog_fragment_address, viewGroup, false);
        filterInput = (EditText) view.findViewById(R.id.filter);
        clearButton = (ImageButton) view.findViewById(R.id.clear);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyContainer = (LinearLayout) view.findViewById(R.id.emptyOptionsContainer);
        emptyOptionsText = (TextView) view.findViewById(R.id.emptyOptions);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_address_divider));
        recyclerView.addOnScrollListener(new HideKeyboardOnScrollListener(this));
        recyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter given to setAdapter beforehand is both the one shown here and the one
        // AddressListConsumer fills.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The clear button closes the whole dialog rather than emptying the field.
        clearButton.setOnClickListener(new DismissOnClickListener(this));
        if (hint != null) {
            filterInput.setHint(hint);
        }
        filterInput.addTextChangedListener(new FilterTextWatcher(this));
        // Focuses the filter field and asks for the soft keyboard to be visible when the window
        // shows.
        if (focusOnShow) {
            filterInput.requestFocus();
            Window window = getDialog().getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        // Example: items [Manila, Makati] with filter "mak" pair up, FilterFunction keeps only
        // Makati, and the consumer replaces the rows with that one item; any later item list or
        // filter value reruns this.
        listSubscription = io.reactivex.Observable.combineLatest(filterSubject, itemsSubject, new CombineFunction(this)).flatMap(new FilterFunction(this)).subscribe(new AddressListConsumer(this));
        emptyOptionsText.setOnClickListener(new EmptyOptionClickListener(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Null when the view was never created or was already torn down.
        if (listSubscription != null) {
            listSubscription.dispose();
            listSubscription = null;
        }
        super.onDestroyView();
    }

    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Focusing the field gives hideKeyboard a window token to hide the keyboard from.
        filterInput.requestFocus();
        hideKeyboard(filterInput);
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setAdapter(AddressAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
     */
    public void hideKeyboard(View view) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Has no methods; EmptyOptionClickListener casts it to NoneOptionHandler to act on it.
     */
    public interface PickerListener {
    }
}
