/*
 * Keeps decoded bitmaps in an LRU cache keyed by string, with capacity measured in bytes and set
 * to a tenth of the VM's maximum heap. Callers can mark entries as recyclable when they add them,
 * and those keys are remembered in a list. recycleTracked later removes each tracked entry and
 * calls recycle on its bitmap. clearAll does the same and then evicts everything else, so
 * untracked bitmaps leave the cache without being recycled.
 */
package com.iss.yimi.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import java.util.List;

public class BitmapCache {
	public static BitmapCache instance = null;
	private LruCache<String, Bitmap> cache;
	
	/**
	 * 可回收的key列表
	 */
	private List<String> recyclableKeys = new ArrayList<String>();
	
	/**
	 * Lazily creates one shared cache on first call; later calls return that same object.
	 */
	public static BitmapCache getInstance(){
		if(instance == null){
			instance = new BitmapCache();
		}
		return instance;
	}
	public BitmapCache(){
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Capacity is in bytes because sizeOf reports bytes; a 64 MB heap (67108864) gives a limit
		// of 6710886 bytes.
		int memoryCapacity = maxMemory / 10;
		cache = new LruCache<String, Bitmap>(memoryCapacity) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}

			protected int bitmapSize(String key, Bitmap value) {
				// Bytes per row times rows; a 100x100 ARGB_8888 bitmap counts as 400 * 100 = 40000
				// bytes.
				return value.getRowBytes() * value.getHeight();
			}
		};

	}
	
	
	public void putBitmap(String key, Bitmap bitmap) {
		// An existing entry is never replaced; the lookup also marks that key as recently used.
		if (getBitmap(key) == null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}
	/**
	 * 将一张图片放进缓存，可以标记为可回收
	 * 和静态图片做区分，需要回收的图片会记录下key
	 * @param key
	 * @param bitmap
	 * @param recycler 
	 * 		是否可以释放掉
	 */
	public void putBitmapTracked(String key, Bitmap bitmap, boolean recycler) {
		// A key is tracked only when this call actually inserts the bitmap, so it cannot be
		// recorded for a bitmap added through putBitmap.
		if (getBitmap(key) == null && bitmap != null) {
			cache.put(key, bitmap);
			if(recycler){
				recyclableKeys.add(key);
			}
		}
	}
	
	public Bitmap getBitmap(String key) {
		return key == null ? null : cache.get(key);
	}
	
	/**
	 * 清除并回收标记为可回收的图像
	 */
	public void recycleTracked(){
		for (int i = 0; i < recyclableKeys.size(); i++) {
			Bitmap bitmap = getBitmap(recyclableKeys.get(i));
			cache.remove(recyclableKeys.get(i));
			// A tracked entry may already have been evicted by the LRU limit, in which case the
			// lookup returns null and nothing is recycled.
			if(bitmap != null){
				bitmap.recycle();
			}
		}
		recyclableKeys.clear();
		System.gc();
	}
	public void clearAll(){
		for (int i = 0; i < recyclableKeys.size(); i++) {
			Bitmap bitmap = getBitmap(recyclableKeys.get(i));
			cache.remove(recyclableKeys.get(i));
			if(bitmap != null){
				bitmap.recycle();
			}
		}
		
		recyclableKeys.clear();
		cache.evictAll();
		System.gc();
	}
}
