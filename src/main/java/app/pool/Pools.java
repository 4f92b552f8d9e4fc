package app.pool;

import android.util.Log;

import d.i.m.d_2;
import d.i.m.f_2;

import java.util.List;

public final class Pools {
  public interface Poolable {
    Releasable getReleaser();
  }
  public interface Factory<T> {
    T create();
  }
  public interface Resetter<T> {
    void reset(T instance);
  }

  public static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object ignored) {
          // Do nothing.
        }
      };

  /**
   * Wraps another d_2. It falls back to the factory when the inner a() yields null, and runs the
   * resetter on every instance passed back.
   */
  public static final class SimplePool<T> implements d_2<T> {
    public final d_2<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public SimplePool(d_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }
    @Override
    public T a() {
      T result = pool.a();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          String message = "Created new " + result.getClass();
        }
      }
      // Clears released so an object that is handed out passes release(). The releaser must be a
      // ReleaseState, or the cast throws ClassCastException.
      if (result instanceof Poolable) {
        // Mark the object as live again while it is handed out.
        ((Releasable.ReleaseState) ((Poolable) result).getReleaser()).released = false;
      }
      return result;
    }

    @Override
    public boolean a(T instance) {
      // The object is marked released and reset before the inner pool sees it. The inner a(T)
      // result is returned unchanged.
      if (instance instanceof Pools.Poolable) {
        ((Releasable.ReleaseState) ((Pools.Poolable) instance).getReleaser()).released = true;
      }
      resetter.reset(instance);
      return pool.a(instance);
    }
  }

  public static <T extends Poolable> d_2<T> createPool(int poolSize, Factory<T> factory) {
    // One no-op resetter serves any T because it never reads its argument.
    Resetter<T> resetter = (Resetter<T>) (Resetter<?>) NO_OP_RESETTER;
    f_2<T> pool = new f_2<>(poolSize);
    return wrapPool(pool, factory, resetter);
  }

  public static <T> d_2<List<T>> createListPool() {
    ListResetter resetter = new ListResetter();
    f_2<List<T>> pool = new f_2<>(20);
    ArrayListFactory factory = new ArrayListFactory();
    return wrapPool(pool, factory, resetter);
  }
  public static <T> d_2<T> wrapPool(d_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new SimplePool<>(pool, factory, resetter);
  }
}
