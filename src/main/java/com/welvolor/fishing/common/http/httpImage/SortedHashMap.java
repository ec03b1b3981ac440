/*
 * Serves as a bounded cache in insertion order: callers put entries, call checkFull to trim the
 * oldest, and call recycle to free bitmaps held through references.
 */
package com.welvolor.fishing.common.http.httpImage;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A map in insertion order that holds at most max entries once checkFull has run.
 */
public class SortedHashMap<K, V> extends LinkedHashMap<K, V> {
	private final int max;

	public SortedHashMap(int max) {
		this.max = max;
	}

	/**
	 * Drops the oldest entries beyond max.
	 */
	public void checkFull() {
		Iterator<K> keys = keySet().iterator();
		// Iteration runs oldest first, so removing through the key iterator drops the oldest: with
		// max 3 and 5 entries, the first two go. Entries put after the last checkFull may exceed
		// max.
		while (size() > max && keys.hasNext()) {
			keys.next();
			keys.remove();
		}
	}

	/**
	 * Recycles the bitmaps that the references still hold.
	 */
	public void recycle() {
		for (V value : values()) {
			// Values that are not references, or whose referent is already cleared, are skipped.
			Object held = value instanceof Reference ? ((Reference<?>) value).get() : null;
			if (held instanceof Bitmap && !((Bitmap) held).isRecycled()) {
				((Bitmap) held).recycle();
			}
		}
	}
}
