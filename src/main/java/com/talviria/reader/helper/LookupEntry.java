/*
 * A plain mutable key-value pair that implements Map.Entry. The key is fixed at construction, and
 * setValue replaces the value and returns the new one.
 */
package com.talviria.reader.helper;

import java.util.Map;

public class LookupEntry <K,V> implements Map.Entry <K, V>
{
  K key;
  V value;

  public LookupEntry(K key, V value)
  {
    this.key   = key;
    this.value = value;
  }

  @Override
  public K getKey()
  {
    return key;
  }

  @Override
  public V getValue()
  {
    return value;
  }

  @Override
  public V setValue(V value)
  {
    this.value = value;

    return this.value;
  }

} // class LookupEntry
