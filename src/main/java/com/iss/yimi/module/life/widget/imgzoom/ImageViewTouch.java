package com.iss.yimi.module.life.widget.imgzoom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for looking at a photo: the image is fitted into the view and centred, pinches zoom it
 * between 1x and MAX_ZOOM around the fingers, a drag pans a zoomed image, a fling keeps it moving
 * for a moment and a double tap zooms in (or back out to 1x) with a Cubic ease-out. The image is
 * never panned past its edges, and stays centred along a side where it is smaller than the view.
 * canScroll tells a pager whether a horizontal drag should pan the image instead of turning the
 * page.
 */
public class ImageViewTouch extends ImageView implements IDisposable {

	private static final float MAX_ZOOM = 3f;
	private static final float DOUBLE_TAP_ZOOM = 2f;
	private static final int ANIMATION_MS = 300;

	/**
	 * Bitmap drawable that hands out its bitmap, used for bitmaps set with setImageBitmap.
	 */
	private static class FastBitmapDrawable extends BitmapDrawable implements IBitmapDrawable {
		FastBitmapDrawable(Resources res, Bitmap bitmap) {
			super(res, bitmap);
		}
	}

	// baseMatrix fits the image into the view; suppMatrix holds the user's zoom and pan on top.
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final RectF bitmapRect = new RectF();

	private final Easing easing = new Cubic();
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	// Bumped to stop a running zoom or fling animation.
	private int animationId = 0;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						animationId++;
						zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(),
								detector.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				animationId++;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					panBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (getScale() > 1f) {
					animatePan(velocityX / 4f, velocityY / 4f);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = getScale() > 1f ? 1f : DOUBLE_TAP_ZOOM;
				animateZoom(target, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageDrawable(bm != null ? new FastBitmapDrawable(getResources(), bm) : null);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can set an image before this class's fields exist.
		if (baseMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (baseMatrix != null) {
			resetMatrix();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			resetMatrix();
		}
	}

	/**
	 * Back to the fitted, centred image with no zoom or pan.
	 */
	private void resetMatrix() {
		animationId++;
		suppMatrix.reset();
		baseMatrix.reset();
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float dw = d.getIntrinsicWidth();
			float dh = d.getIntrinsicHeight();
			float scale = Math.min(vw / dw, vh / dh);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}

	/**
	 * The user's zoom on top of the fitted size; 1 is fitted.
	 */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	/**
	 * Where the image is drawn now, in view coordinates, or null without an image.
	 */
	private RectF getBitmapRect() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		bitmapRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		displayMatrix.mapRect(bitmapRect);
		return bitmapRect;
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		if (scale > MAX_ZOOM) {
			scale = MAX_ZOOM;
		}
		if (scale < 1f) {
			scale = 1f;
		}
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		keepInside();
		applyMatrix();
	}

	private void panBy(float dx, float dy) {
		suppMatrix.postTranslate(dx, dy);
		keepInside();
		applyMatrix();
	}

	/**
	 * Moves the image so no gap shows at an edge where it is larger than the view, and centres it
	 * along a side where it is smaller.
	 */
	private void keepInside() {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		int vw = getWidth();
		int vh = getHeight();
		float dx = 0;
		float dy = 0;
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		if (rect.width() <= vw) {
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		suppMatrix.postTranslate(dx, dy);
	}

	private void animateZoom(final float target, final float centerX, final float centerY) {
		final int id = ++animationId;
		final float start = getScale();
		final float change = target - start;
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				if (id != animationId) {
					return;
				}
				long elapsed = Math.min(ANIMATION_MS, SystemClock.uptimeMillis() - startTime);
				float scale = (float) easing.easeOut(elapsed, start, change, ANIMATION_MS);
				zoomTo(scale, centerX, centerY);
				if (elapsed < ANIMATION_MS) {
					post(this);
				}
			}
		});
	}

	private void animatePan(final float distanceX, final float distanceY) {
		final int id = ++animationId;
		final long startTime = SystemClock.uptimeMillis();
		post(new Runnable() {
			float doneX = 0;
			float doneY = 0;

			@Override
			public void run() {
				if (id != animationId) {
					return;
				}
				long elapsed = Math.min(ANIMATION_MS, SystemClock.uptimeMillis() - startTime);
				float x = (float) easing.easeOut(elapsed, 0, distanceX, ANIMATION_MS);
				float y = (float) easing.easeOut(elapsed, 0, distanceY, ANIMATION_MS);
				panBy(x - doneX, y - doneY);
				doneX = x;
				doneY = y;
				if (elapsed < ANIMATION_MS) {
					post(this);
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Whether a horizontal drag by dx (positive to the right) would pan the image rather than hit
	 * its edge. An image at fitted size never pans.
	 */
	public boolean canScroll(int dx) {
		RectF rect = getBitmapRect();
		if (rect == null || getScale() <= 1f) {
			return false;
		}
		if (dx > 0) {
			return rect.left < -0.5f;
		}
		if (dx < 0) {
			return rect.right > getWidth() + 0.5f;
		}
		return false;
	}

	/**
	 * Stops any animation and lets go of the image.
	 */
	@Override
	public void dispose() {
		animationId++;
		super.setImageDrawable(null);
		suppMatrix.reset();
		baseMatrix.reset();
		applyMatrix();
	}
}
