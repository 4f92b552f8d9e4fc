package app.pool;

import android.util.Log;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;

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
   * Wraps another Pool. It falls back to the factory when the inner acquire() yields null, and runs the
   * resetter on every instance passed back.
   */
  public static final class SimplePool<T> implements Pool<T> {
    public final Pool<T> pool;
    public final Factory<T> factory;
    public final Resetter<T> resetter;

    public SimplePool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }
    @Override
    public T acquire() {
      T result = pool.acquire();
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
    public boolean release(T instance) {
      // The object is marked released and reset before the inner pool sees it. The inner release(T)
      // result is returned unchanged.
      if (instance instanceof Pools.Poolable) {
        ((Releasable.ReleaseState) ((Pools.Poolable) instance).getReleaser()).released = true;
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  public static <T extends Poolable> Pool<T> createPool(int poolSize, Factory<T> factory) {
    // One no-op resetter serves any T because it never reads its argument.
    Resetter<T> resetter = (Resetter<T>) (Resetter<?>) NO_OP_RESETTER;
    SynchronizedPool<T> pool = new SynchronizedPool<>(poolSize);
    return wrapPool(pool, factory, resetter);
  }

  public static <T> Pool<List<T>> createListPool() {
    ListResetter resetter = new ListResetter();
    SynchronizedPool<List<T>> pool = new SynchronizedPool<>(20);
    ArrayListFactory factory = new ArrayListFactory();
    return wrapPool(pool, factory, resetter);
  }
  public static <T> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new SimplePool<>(pool, factory, resetter);
  }
}
