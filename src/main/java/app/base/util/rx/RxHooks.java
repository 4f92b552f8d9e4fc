package app.base.util.rx;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Hands newly built Observables to RxJava's assembly hook, as RxJava's own operators do.
 */
public final class RxHooks {
    private RxHooks() {
    }

    /** Returns the source as passed through RxJavaPlugins' assembly hook (the source itself when no hook is set). */
    public static <T> Observable<T> onAssembly(Observable<T> source) {
        return RxJavaPlugins.onAssembly(source);
    }
}
