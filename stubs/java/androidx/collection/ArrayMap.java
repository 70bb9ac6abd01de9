// Stand-in for androidx.collection (Google's repository, not to be had): ArrayMap as a plain map.
package androidx.collection;

public class ArrayMap<K, V> extends java.util.HashMap<K, V> {
}
