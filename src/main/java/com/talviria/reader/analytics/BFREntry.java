/*
 * Plain mutable key-value pair implementing Map.Entry. Both fields are package-visible, and the
 * value can be replaced through setValue.
 */
package com.talviria.reader.analytics;

import java.util.Map;

public class BFREntry<K, V> implements Map.Entry<K, V> {
    K key;
    V value;

    public BFREntry(K k, V v) {
        this.key = k;
        this.value = v;
    }

    public K getKey() {
        return this.key;
    }

    public V getValue() {
        return this.value;
    }

    public V setValue(V object) {
        this.value = object;
        return object;
    }
}
