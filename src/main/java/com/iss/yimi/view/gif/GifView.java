package com.iss.yimi.view.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that plays a GIF given as bytes. setDisplaySize fixes the size it is shown at (the frames
 * are scaled to fit); without it the GIF's own size is used. Bytes that do not decode as an
 * animation are shown as a still image when they decode as one. release stops playback and drops
 * the image.
 */
public class GifView extends View {

	/**
	 * How the image is shown while it plays. COVER shows the first frame at once as a cover and
	 * then keeps playing the animation in a loop.
	 */
	public enum GifImageType {
		COVER
	}

	private GifImageType imageType = GifImageType.COVER;
	private Movie movie;
	private Bitmap still;
	private long movieStart = 0;
	private int displayWidth = -1;
	private int displayHeight = -1;

	public GifView(Context context) {
		super(context);
		init();
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Movie frames are drawn in software.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifImageType(GifImageType type) {
		imageType = type;
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
		requestLayout();
		invalidate();
	}

	public void setGifImage(byte[] bytes) {
		movie = null;
		still = null;
		if (bytes != null && bytes.length > 0) {
			movie = Movie.decodeByteArray(bytes, 0, bytes.length);
			if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
				movie = null;
				still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}
		}
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	public void release() {
		movie = null;
		if (still != null) {
			still.recycle();
			still = null;
		}
		invalidate();
	}

	private int imageWidth() {
		return movie != null ? movie.width() : still != null ? still.getWidth() : 0;
	}

	private int imageHeight() {
		return movie != null ? movie.height() : still != null ? still.getHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = displayWidth > 0 ? displayWidth : imageWidth();
		int h = displayHeight > 0 ? displayHeight : imageHeight();
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int iw = imageWidth();
		int ih = imageHeight();
		if (iw <= 0 || ih <= 0) {
			return;
		}
		float w = displayWidth > 0 ? displayWidth : iw;
		float h = displayHeight > 0 ? displayHeight : ih;
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.scale(w / iw, h / ih);
		if (movie != null) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) {
				// The first draw shows frame 0 as the cover.
				movieStart = now;
			}
			int duration = movie.duration();
			int time = duration > 0 ? (int) ((now - movieStart) % duration) : 0;
			movie.setTime(time);
			movie.draw(canvas, 0, 0);
			canvas.restore();
			if (imageType == GifImageType.COVER && duration > 0) {
				postInvalidateOnAnimation();
			}
		} else {
			canvas.drawBitmap(still, 0, 0, null);
			canvas.restore();
		}
	}
}
