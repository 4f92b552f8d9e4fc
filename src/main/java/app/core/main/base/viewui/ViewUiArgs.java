package app.core.main.base.viewui;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * What a screen's view UI needs to build itself: the inflater and the host's lifecycle. View UIs
 * take the lifecycle either as a Lifecycle or as a LifecycleOwner, so lifecycleOwner is both; it
 * hands everything on to the host's own lifecycle.
 */
public class ViewUiArgs {

    public final HostLifecycle lifecycleOwner;
    public final LayoutInflater inflater;

    public ViewUiArgs(LifecycleOwner owner, LayoutInflater inflater) {
        this.lifecycleOwner = new HostLifecycle(owner);
        this.inflater = inflater;
    }

    public static class HostLifecycle extends Lifecycle implements LifecycleOwner {
        public final LifecycleOwner owner;

        public HostLifecycle(LifecycleOwner owner) {
            this.owner = owner;
        }

        @Override
        public void addObserver(@NonNull LifecycleObserver observer) {
            owner.getLifecycle().addObserver(observer);
        }

        @Override
        public void removeObserver(@NonNull LifecycleObserver observer) {
            owner.getLifecycle().removeObserver(observer);
        }

        @NonNull
        @Override
        public State getCurrentState() {
            return owner.getLifecycle().getCurrentState();
        }

        @NonNull
        @Override
        public Lifecycle getLifecycle() {
            return owner.getLifecycle();
        }
    }
}
