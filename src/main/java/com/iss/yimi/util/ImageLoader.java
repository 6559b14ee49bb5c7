/*
 * Loads images from http URLs into ImageViews with two cache layers: BitmapCache in memory, keyed
 * by both URL and file path, and files under /YIMI/cache/img/ named by hashName(url). The display
 * methods tag the view with its URL and go through loadBitmap or loadBitmapScaled to fetchBitmap.
 * fetchBitmap answers from memory at once or queues a BitmapTask on a five-thread pool. The task
 * decodes the file at screen size, downloads it when needed, optionally rescales it through
 * PhotoUtils, and posts the result to a Handler on the calling thread. The view changes only if
 * its tag still equals the URL.
 */
package com.iss.yimi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelvano.android.core.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 专用于加载图片，提供缓存功能
 * 
 */
public class ImageLoader {
	private static ImageLoader instance = null;
	/**
	 * One fixed pool of POOL_SIZE threads serves every download; extra tasks wait in its queue.
	 */
	private ExecutorService threadPool = null;
	private static final int POOL_SIZE = 5;

	/**
	 * Filled by the first decodeForScreen and reused after that; zero means not yet measured.
	 */
	private int screenWidth = 0, screenHeight = 0;

	private ImageLoader() {
		if (threadPool == null) {
			threadPool = Executors.newFixedThreadPool(POOL_SIZE);
		}
	}

	public static synchronized ImageLoader getInstance() {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * 加载图片到ImageView，支持https网站
	 * 
	 * @param context
	 * @param imageView
	 * @param url
	 */
	public void displayImage(Context context, final ImageView imageView,
			String url) {
		// The tag records the URL the view wants now. A recycled view gets a new tag, so a late
		// result for its old URL is dropped in the callback.
		imageView.setTag(url);
		String path = FileUtils.getInstance().getDirPath(context,
				"/YIMI/cache/img/")
				+ FileUtils.getInstance().hashName(url);

		loadBitmap(context, url, path, new DrawableCallback() {

			@Override
			public void onDrawableLoaded(Drawable drawable, String url) {
				// 下载之后imageView的tag可能被改变
				if (url.equals(imageView.getTag()) && drawable != null) {
					imageView.setImageDrawable(drawable);
				}
			}
		});
	}

	/**
	 * 在adapter中加载图片使用，防止错图<br>
	 * picRoundPx > 0时，对图片再做处理
	 * 
	 * @param context
	 * @param imageView
	 * @param url
	 * @param picRoundPx
	 * @param tracked
	 */
	public void displayImageResized(Context context,
			final ImageView imageView, String url, final int picRoundPx,
			boolean tracked) {
		imageView.setTag(url);
		String path = FileUtils.getInstance().getDirPath(context,
				"/YIMI/cache/img/")
				+ FileUtils.getInstance().hashName(url);

		// picRoundPx travels down to BitmapTask, where a value above 0 sends the decoded bitmap
		// through PhotoUtils.scaleBitmapAndCache; tracked only reaches
		// BitmapCache.putBitmapTracked.
		loadBitmapScaled(context, url, path,
				picRoundPx, tracked,
				new DrawableCallback() {

					@Override
					public void onDrawableLoaded(Drawable drawable, String url) {
						// 下载之后imageView的tag可能被改变
						if (url.equals(imageView.getTag()) && drawable != null) {
							imageView.setImageDrawable(drawable);
						}
					}
				});
	}

	@SuppressLint("HandlerLeak")
	public void loadBitmap(Context context, final String url,
			final String filePath, final DrawableCallback callback) {
		fetchBitmap(context, url, filePath, 0, new BitmapCallback() {

			@Override
			public void showBitmap(Bitmap bitmap, String url) {
				if (bitmap != null) {
					// On the download path, BitmapTask and the handler have already stored this
					// bitmap under the URL, so this put repeats theirs.
					BitmapCache.getInstance().putBitmap(url, bitmap);
				}
				if (callback != null) {
					// fetchBitmap only passes non-null bitmaps here, so the drawable always wraps
					// an image.
					callback.onDrawableLoaded(new BitmapDrawable(bitmap), url);
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public void loadBitmapScaled(Context context, final String url,
			final String filePath, final int picRoundPx, final boolean tracked,
			final DrawableCallback callback) {
		fetchBitmap(context, url, filePath, picRoundPx, new BitmapCallback() {

			@Override
			public void showBitmap(Bitmap bitmap, String url) {
				if (bitmap != null) {
					BitmapCache.getInstance().putBitmapTracked(url, bitmap,
							tracked);
				}
				if (callback != null) {
					callback.onDrawableLoaded(new BitmapDrawable(bitmap), url);
				}
			}
		});
	}

	public void fetchBitmap(Context context, final String url,
			final String filePath, final int picRoundPx,
			final BitmapCallback callback) {
		// An empty or non-http URL returns without any callback, so the view keeps its current
		// image. https URLs pass because they start with http.
		if (!StringUtils.isEmptyString(url) && url.startsWith("http")) { // 判断URL不为空
			if (BitmapCache.getInstance().getBitmap(url) != null) {
				// On a cache hit the callback runs synchronously on the caller's thread, before
				// fetchBitmap returns.
				callback.showBitmap(BitmapCache.getInstance().getBitmap(url), url);
			} else {
				// new Handler() binds to the calling thread's Looper. On a cache miss, fetchBitmap
				// must therefore run on a thread that has one, and results come back on that
				// thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// msg.what is not checked; any message that carries a bitmap triggers the
						// callback.
						if (msg.obj != null) {
							if (callback != null) {
								callback.showBitmap((Bitmap) msg.obj, url);
								BitmapCache.getInstance().putBitmap(url,
										(Bitmap) msg.obj);
							}
						}
					}
				};
				threadPool.submit(new BitmapTask(context, url, filePath,
						picRoundPx, handler));
			}
		}
	}

	/**
	 * Errors are printed only in debug builds and are not rethrown, so callers learn of a failure
	 * only when the next decode returns null.
	 */
	private void downloadFile(String url, String filePath) {
		HttpURLConnection urlConnection = null;
		InputStream input = null;
		FileOutputStream fo = null;
		File dowPngFile = new File(filePath);
		try {
			URL chartUrl = new URL(url);
			urlConnection = (HttpURLConnection) chartUrl.openConnection();

			urlConnection.setRequestMethod("GET");
			urlConnection.setReadTimeout(20000);
			urlConnection.setConnectTimeout(20000);

			urlConnection.connect();
			// The file is opened before the response stream, so a failed request can leave an
			// empty or partial file at filePath.
			fo = new FileOutputStream(dowPngFile);
			input = urlConnection.getInputStream();

			byte[] bb = new byte[1024];
			int n = 0;
			while ((n = input.read(bb)) > 0) {
				fo.write(bb, 0, n);
			}
			fo.flush();
		} catch (Exception e) {
			if (AppLogger.DEBUG)
				e.printStackTrace();
		} finally {
			try {
				if (fo != null) {
					fo.close();
				}
				if (input != null) {
					input.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (IOException e) {
				if (AppLogger.DEBUG)
					e.printStackTrace();
			}
		}
	}

	public interface DrawableCallback {
		public void onDrawableLoaded(Drawable drawable, String url);
	}

	public interface BitmapCallback {
		public void showBitmap(Bitmap bitmap, String url);
	}

	/**
	 * BitmapTask支持ScaleBitmap和非ScaleBitmap
	 */
	public class BitmapTask implements Runnable {
		String url = null;
		Context context = null;
		String filePath = null;
		Handler handler = null;
		int picRoundPx = 0;

		public BitmapTask(Context context, String url, String filePath,
				int picRoundPx, Handler handler) {
			super();
			this.url = url;
			this.context = context;
			this.filePath = filePath;
			this.picRoundPx = picRoundPx;
			this.handler = handler;
		}

		/**
		 * This constructor leaves picRoundPx at 0, so tasks built with it never rescale.
		 */
		public BitmapTask(Context context, String url, String filePath,
				Handler handler) {
			super();
			this.url = url;
			this.context = context;
			this.filePath = filePath;
			this.handler = handler;
		}

		@Override
		public void run() {
			if (url != null) {
				// The lock is the interned url String, so tasks for equal URLs are serialized.
				synchronized (url.intern()) {
					try {
						// The order is: decode the existing file; else download and decode; else
						// wait 10 ms, download and decode once more. After both downloads fail
						// nothing is sent, and the callback never runs.
						Bitmap bitmap = decodeForScreen(context, filePath);
						if (bitmap == null) {
							downloadFile(url, filePath);
							bitmap = decodeForScreen(context, filePath);
							if (bitmap == null) {
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								downloadFile(url, filePath);
								bitmap = decodeForScreen(context, filePath);
							}
						}
						if (bitmap != null) {
							if (this.picRoundPx > 0) {
								bitmap = PhotoUtils.getInstance().scaleBitmapAndCache(context,
										bitmap, this.picRoundPx, filePath);
							}
							BitmapCache.getInstance().putBitmap(url, bitmap);
							handler.sendMessage(handler.obtainMessage(1000,
									bitmap));
						}
					} catch (NullPointerException e) {
						if (AppLogger.DEBUG)
							e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Gives null when the file is missing; otherwise it wraps whatever decodeForScreen returns.
	 */
	private Drawable loadCachedDrawable(Context context, String filePath) {
		Drawable drawable = null;
		if (FileUtils.getInstance().fileExists(filePath)) {
			Bitmap bitmap = decodeForScreen(context, filePath);
			drawable = new BitmapDrawable(bitmap);
		}
		return drawable;
	}

	public Bitmap decodeForScreen(Context context, String path) {
		// The screen is measured once through the WindowManager, and that size serves every later
		// decode, whatever context is passed.
		if (screenWidth <= 0 || screenHeight <= 0) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		return decodeSampled(path, screenWidth, screenHeight);
	}

	public Bitmap decodeSampled(String path, int w, int h) {
		Bitmap bitmap = null;
		// A bitmap already cached under this path is returned as is, whatever w and h are.
		if (BitmapCache.getInstance().getBitmap(path) != null) {
			bitmap = BitmapCache.getInstance().getBitmap(path);
		} else {
			// Every decode from disk sets the file's modified time to now.
			FileUtils.getInstance().setModifiedTime(path,
					System.currentTimeMillis());

			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth and outHeight without decoding the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			int sampleSize = 1;
			int height = options.outHeight;
			int width = options.outWidth;
			// Halving goes on only while both sides exceed the target. A 4000x3000 image against
			// 1080x1920 becomes 2000x1500 with sampleSize 2, then stops because 1500 is not above
			// 1920.
			while ((width > w) && (height > h)) {
				width = width / 2;
				height = height / 2;
				sampleSize = sampleSize * 2;
			}

			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			try {
				File pngfile = new File(path);
				if (pngfile != null && pngfile.exists()) {
					bitmap = BitmapFactory.decodeFile(path, options);
					BitmapCache.getInstance().putBitmap(path, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * 对本地文件，进行大图压缩，保存
	 * 
	 * @param path
	 */
	public void resampleFile(String path, int w, int h) {
		// If decodeSampled returns null, saveBitmap writes nothing and the original file stays.
		Bitmap bitmap = decodeSampled(path, w, h);
		saveBitmap(path, bitmap);
	}

	public void saveBitmap(String path, Bitmap bitmap) {
		if (bitmap != null) {
			File pngfile = new File(path);
			FileOutputStream out = null;
			try {
				if (pngfile != null && pngfile.exists()) {
					// Any existing file is deleted first, and the bitmap is then written as JPEG
					// at quality 80, whatever the file name says.
					pngfile.delete();
				}
				out = new FileOutputStream(pngfile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				if (out != null)
					out.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}
}
