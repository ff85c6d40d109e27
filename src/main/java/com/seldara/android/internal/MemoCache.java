package com.seldara.android.internal;

/**
 * Computes its value once through the loader and returns the cached value afterwards.
 */
public final class MemoCache<V, K> {

  public interface Loader<V, K> {
    V load(K key);
  }

  private final Loader<V, K> loader;
  private boolean loaded;
  private V value;

  public MemoCache(Loader<V, K> loader) {
    this.loader = loader;
  }

  public synchronized V get(K key) {
    if (!loaded) {
      value = loader.load(key);
      loaded = true;
    }
    return value;
  }
}
