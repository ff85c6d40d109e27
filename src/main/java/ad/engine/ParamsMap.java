/*
 * Keeps request parameters as a list of entries in insertion order, so put never replaces an
 * earlier value and toString prints the list as key=value items.
 */
package ad.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered key/value pairs; a key may repeat.
 */
public class ParamsMap<K, V> {
    public final List<Entry> entries = new ArrayList<>();

    public class Entry {
        public K key;
        public V value;

        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }
    }

    public void put(K key, V value) {
        entries.add(new Entry(key, value));
    }

    /**
     * Appends the other map's Entry objects themselves, so both maps then share them; a null
     * argument throws.
     */
    public void putAll(ParamsMap<K, V> other) {
        entries.addAll(other.entries);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
