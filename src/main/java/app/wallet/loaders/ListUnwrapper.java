package app.wallet.loaders;

import j.e.n.f_2;

import java.util.List;

/**
 * Only casts to List, so a non-list input throws ClassCastException.
 */
public final class ListUnwrapper implements f_2 {
  public static final ListUnwrapper INSTANCE = new ListUnwrapper();

  private ListUnwrapper() {}

  @Override
  public final Object apply(Object it) {
    return (List) it;
  }
}
