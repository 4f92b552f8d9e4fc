/*
 * Adapts AlertsLoader.mergeAlerts to RxJava's untyped BiFunction so combineLatest can attach
 * alerts to the coin list.
 */
package app.wallet.loaders;

import io.reactivex.functions.BiFunction;

import java.util.List;

public final class AlertMerger implements BiFunction {
  public static final AlertMerger INSTANCE = new AlertMerger();

  private AlertMerger() {}

  @Override
  public final Object apply(Object coins, Object alerts) {
    return AlertsLoader.mergeAlerts((List)coins, (List)alerts);
  }
}
