/*
 * Identity cast used with flatMapIterable so a list is emitted element by element.
 */
package app.wallet.loaders;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListUnwrapper implements Function {
  public static final ListUnwrapper INSTANCE = new ListUnwrapper();

  private ListUnwrapper() {}

  @Override
  public final Object apply(Object it) {
    return (List) it;
  }
}
