package com.iss.yimi.util.photoalbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.iss.yimi.util.BitmapCache;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 相册缩略图加载: 后台解码, 结果放进BitmapCache(可回收), 再显示到ImageView
 */
public class AlbumCacheManager {

	private static final int POOL_SIZE = 2;
	/** 没有系统缩略图时, 原图按这个边长缩小解码 */
	private static final int THUMB_SIZE = 200;

	private static AlbumCacheManager instance = null;

	private ThreadPoolExecutor executor = null;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后请求的图片, 视图被复用时旧的结果不再显示 */
	private Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private AlbumCacheManager() {
		executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}

	public static synchronized AlbumCacheManager getInstance() {
		if (instance == null) {
			instance = new AlbumCacheManager();
		}
		return instance;
	}

	/**
	 * 显示图片, 优先用缩略图; 缓存的key与AlbumImageAdapter一致(缩略图路径为空时用原图路径)
	 */
	public void displayImage(final ImageView imageView, final String thumbnailPath, final String imagePath) {
		final String key = !TextUtils.isEmpty(thumbnailPath) ? thumbnailPath : imagePath;
		synchronized (requests) {
			requests.put(imageView, key);
		}
		Bitmap cached = BitmapCache.getInstance().getBitmap(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap decoded = decode(thumbnailPath, imagePath);
				if (decoded == null) {
					return;
				}
				BitmapCache.getInstance().putBitmapTracked(key, decoded, true);
				// 同一张图已被别的任务放进缓存时, 显示缓存里的那份
				Bitmap inCache = BitmapCache.getInstance().getBitmap(key);
				final Bitmap bitmap = inCache != null ? inCache : decoded;
				handler.post(new Runnable() {
					@Override
					public void run() {
						String current;
						synchronized (requests) {
							current = requests.get(imageView);
						}
						if (key.equals(current)) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 丢弃还没开始的加载任务
	 */
	public void reset() {
		executor.getQueue().clear();
	}

	private Bitmap decode(String thumbnailPath, String imagePath) {
		if (!TextUtils.isEmpty(thumbnailPath) && new File(thumbnailPath).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(thumbnailPath);
			if (bitmap != null) {
				return bitmap;
			}
		}
		if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int sampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;
		while (width / 2 >= THUMB_SIZE && height / 2 >= THUMB_SIZE) {
			width = width / 2;
			height = height / 2;
			sampleSize = sampleSize * 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(imagePath, options);
	}
}
