/*
 * Runs a chain of tier loads when subscribed and emits whether the whole chain succeeded. The
 * order is primary gate, then secondary gate, then final check. A gate that loads but has zero
 * tiers needs its fallback to load as well, or the chain stops with false. A failed load makes the
 * result false, and no later schedule is loaded. The fields are public and are read only when the
 * callable runs, so reassigning them before subscribing changes what gets checked.
 */
package app.auth.tasks;

import android.content.Context;

import app.model.outlet.FeeSchedule;
import app.base.task.BaseRequest;

import io.reactivex.Observable;

public class AccessConditionTask extends BaseRequest<Boolean> {
    public final Context context;
    public FeeSchedule primaryFallback;
    public FeeSchedule secondaryFallback;
    public FeeSchedule finalCheck;
    public FeeSchedule primaryGate;
    public FeeSchedule secondaryGate;

    /**
     * The argument order is finalCheck, the two fallbacks, then the two gates, which differs from
     * the field order, so keep call sites in step with it.
     */
    public AccessConditionTask(Context context,
                         FeeSchedule finalCheck,
                         FeeSchedule primaryFallback,
                         FeeSchedule secondaryFallback,
                         FeeSchedule primaryGate,
                         FeeSchedule secondaryGate) {
        this.context = context;
        this.finalCheck = finalCheck;
        this.primaryFallback = primaryFallback;
        this.secondaryFallback = secondaryFallback;
        this.primaryGate = primaryGate;
        this.secondaryGate = secondaryGate;
    }

    @Override
    public Observable<Boolean> createObservable() {
        return Observable.fromCallable(() -> {
            Boolean result = false;
            boolean pass = primaryGate.loadTiers(context);
            if (pass) {
                // If the empty gate's fallback fails, the task returns false at once, and the
                // secondary gate and final check are never loaded.
                if (primaryGate.getTierCount() == 0) {
                    if (!primaryFallback.loadTiers(context)) {
                        return result;
                    }
                }
                pass = secondaryGate.loadTiers(context);
            }
            if (pass) {
                if (secondaryGate.getTierCount() == 0) {
                    if (!secondaryFallback.loadTiers(context)) {
                        return result;
                    }
                }
                pass = finalCheck.loadTiers(context);
            }
            // Example: primary loads with 3 tiers, secondary loads with 0 tiers and its fallback
            // loads, then finalCheck fails, so pass and the result end false.
            result = pass;
            return result;
        });
    }
}
