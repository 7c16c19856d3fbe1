/*
 * Holds bitmaps in an access-ordered map and tracks their total byte size. When a put pushes the
 * total past the limit, the whole map is emptied rather than trimmed entry by entry.
 */
package arcana.appspot.cache;

import android.graphics.Bitmap;

import arcana.appspot.util.Logger;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	private static final String TAG = MemoryCache.class.getSimpleName();
	// access-ordered map
	private Map<String, Bitmap> cache = Collections.synchronizedMap( new LinkedHashMap<String, Bitmap>(10, 1.5f, true) );
	/**
	 * Running sum of sizeOf over the stored bitmaps, in bytes; clear resets it to zero.
	 */
	private long         currentSize = 0;
	// 5 MB
	private long maxSize = 5242880L;
	
	public MemoryCache() {
		// Replaces the field's default; for example, a 256 MB heap limit gives a 32 MB cache.
		setMaxSize( Runtime.getRuntime().maxMemory() / 8);
	}

	private void trimIfOverLimit() {
		if(currentSize > maxSize){
			clear();
			Logger.info(TAG, "Clean cache. New size "+cache.size());
		}
	}

	private void setMaxSize(long newMaxSize) {
		maxSize = newMaxSize;
		Logger.info(TAG, "MemoryCache will use up to " + maxSize / 1024. / 1024. + " MB");
	}

	public void clear() {
		try {
			if (cache != null) {
				cache.clear();
			}
			currentSize = 0;
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	public Bitmap get(String key) {
		try {
			if (! cache.containsKey(key)) {
				return null;
			}
			return cache.get(key);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	long sizeOf(Bitmap bitmap) {
		// Bytes per row times rows: a bitmap 48 high with 192-byte rows counts as 9216 bytes.
		return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}

	public void put(String pKey, Bitmap pValue) {
		try {
			// Subtracting the old value first keeps currentSize right when the same key is stored
			// twice.
			if (cache.containsKey(pKey)) {
				currentSize -= sizeOf(cache.get(pKey));
			}
			cache.put(pKey, pValue);
			currentSize += sizeOf(pValue);
			trimIfOverLimit();
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}
}
