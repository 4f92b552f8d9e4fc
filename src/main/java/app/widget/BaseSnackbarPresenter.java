/*
 * Shows a long snackbar whose bold title and message come from string resources named by the
 * subclass, and lets registered listeners react to its OK action. Listeners are kept in a set, so
 * adding one twice has no extra effect. On OK each listener is cast to PermissionController and
 * its handler is asked to request the permission.
 */
package app.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.NotNull;

import app.permission.ui.PermissionController;
import app.ui.card.ListenerRegistry;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class BaseSnackbarPresenter implements ListenerRegistry<SnackbarContract.Listener>, SnackbarContract {

    public Set<SnackbarContract.Listener> listeners = new HashSet<>();
    public View view;

    /**
     * The view anchors the snackbar and supplies the Context used for string lookups.
     */
    public BaseSnackbarPresenter(@NotNull View view) {
        this.view = view;
    }

    @Override
    public void addListener(SnackbarContract.Listener eventListener) {
        listeners.add(eventListener);
    }

    @Override
    public void removeListener(SnackbarContract.Listener eventListener) {
        listeners.remove(eventListener);
    }

    @NotNull
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public View getView() {
        return view;
    }

    public abstract int getTitleResId();
    public abstract int getMessageResId();

    @Override
    public void showSnackbar() {
        SpannableStringBuilder message = new SpannableStringBuilder();
        message.append(getContext().getString(getTitleResId()));
        // The bold span covers only the title, because it is set before the blank line and the
        // message are appended; SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends from extending it.
        message.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        message.append("\n\n");
        message.append(getContext().getString(getMessageResId()));

        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setMaxLines(7);
        snackbar.show();
        snackbar.setAction(R.string.ok, v -> {
            // This is a read-only view of the live listener set, not a snapshot.
            Set<SnackbarContract.Listener> items = Collections.unmodifiableSet(listeners);
            // Each registered listener must be a PermissionController; any other type throws
            // ClassCastException at the cast below.
            for (SnackbarContract.Listener listener : items) {
                ((PermissionController) listener).handler.requestPermission();
            }
        });
        snackbar.show();
    }
}
