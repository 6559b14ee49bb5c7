/*
 * Binds album image items to grid cells, showing a selection mark and a thumbnail taken from
 * BitmapCache when present, or else from AlbumCacheManager. While loading is disabled, uncached
 * cells show a placeholder and are queued in pendingViews by position. loadVisibleImages later
 * loads the queued positions in a range and empties the queue. A view that was queued or sent for
 * loading is tagged not reusable, and getView inflates a new cell rather than rebinding it.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.iss.mikejz.R;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.photoalbum.AlbumCacheManager;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.RectImageView;

import java.util.HashMap;
import java.util.List;

/**
 * 图片适配器
 * 
 * 
 */
public class AlbumImageAdapter extends ArrayAdapter<ImageItem> {

	/**
	 * Maps positions to image views still waiting for a load. getView fills it only while loading
	 * is disabled; loadVisibleImages and clear empty it.
	 */
	public HashMap<Integer, RectImageView> pendingViews = new HashMap<Integer, RectImageView>();
	public static final String TAG_REUSABLE = "itemView_can_resue";
	public static final String TAG_NOT_REUSABLE = "itemView_can_not_resue";
	public boolean imageLoadEnabled = true;

	public class ImageViewHolder {
		RectImageView image;
		ImageView selectView;
	}

	public AlbumImageAdapter(Context context, List<ImageItem> objects) {
		super(context, 0, objects);

	}

	@Override
	public void clear() {
		// Only the pending-view map is emptied; the item list is left unchanged.
		pendingViews.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder imageholder = null;
		if (convertView == null) {
			imageholder = new ImageViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.service_micun_image_item, null);
			imageholder.image = (RectImageView) convertView
					.findViewById(R.id.img);
			imageholder.selectView = (ImageView) convertView
					.findViewById(R.id.select);

			convertView.setTag(imageholder);
		} else {

			imageholder = (ImageViewHolder) convertView.getTag();

			// A recycled cell whose image carries TAG_NOT_REUSABLE is dropped and a fresh one is
			// inflated, so a view waiting on a load is not rebound to another position.
			if (imageholder.image.getTag() != null
					&& imageholder.image.getTag().equals(TAG_NOT_REUSABLE)) {
				imageholder = new ImageViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.service_micun_image_item, null);
				imageholder.image = (RectImageView) convertView
						.findViewById(R.id.img);
				imageholder.selectView = (ImageView) convertView
						.findViewById(R.id.select);

				convertView.setTag(imageholder);
			}
		}

		final ImageItem imageItem = getItem(position);
		if (imageItem.getSelectState() == 0) {
			imageholder.selectView.setVisibility(View.GONE);
		} else {
			imageholder.selectView.setVisibility(View.VISIBLE);
		}

		try {

			// The cache key is the thumbnail path, falling back to the full image path when the
			// thumbnail path is empty. displayImage is given both paths.
			String url = imageItem.getThumbnailPath();
			if (!TextUtils.isEmpty(imageItem.getThumbnailPath())) {
				url = imageItem.getThumbnailPath();
			} else if (!TextUtils.isEmpty(imageItem.getImagePath())) {
				url = imageItem.getImagePath();
			}

			if (BitmapCache.getInstance().getBitmap(url) != null) {
				imageholder.image.setTag(TAG_REUSABLE);
				imageholder.image.setImageBitmap(BitmapCache.getInstance()
						.getBitmap(url));

				// A cached bitmap makes any queued view for this position obsolete, so its entry
				// is removed.
				if (pendingViews.get(position) != null) {
					pendingViews.remove(position);
				}
			} else {
				imageholder.image.setImageResource(R.drawable.default_pic);
				// While loading is disabled, each position keeps only its latest view in the queue.
				// Otherwise the load starts right away.
				if (!imageLoadEnabled) {
					// Nothing is done when this same view is already queued for this position.
					if (pendingViews.get(position) != imageholder.image) {
						imageholder.image.setTag(TAG_NOT_REUSABLE);
						pendingViews.put(position, imageholder.image);
					}
				} else {
					imageholder.image.setTag(TAG_NOT_REUSABLE);
					AlbumCacheManager.getInstance().displayImage(imageholder.image,
							imageItem.getThumbnailPath(), imageItem.getImagePath());
				}
			}
		} catch (Exception e) {
			LogUtils.e("AlbumImageAdapter", "getView failed: " + e.getMessage());
		}
		return convertView;
	}

	public void disableImageLoading() {
		this.imageLoadEnabled = false;
	}

	public void enableImageLoading() {
		this.imageLoadEnabled = true;
	}

	/**
	 * Resets AlbumCacheManager, then loads each queued view from start to end inclusive, stopping
	 * early if loading is disabled meanwhile. For start 3 and end 8, positions 3 to 8 are checked.
	 * The whole queue is then cleared, including positions outside the range.
	 */
	public void loadVisibleImages(int start, int end) {

		AlbumCacheManager.getInstance().reset();
		for (int i = start; i <= end && imageLoadEnabled; i++) {
			if (pendingViews.get(i) != null) {
				LogUtils.e("AlbumImageAdapter", "AlbumCacheManager 108");
				AlbumCacheManager.getInstance().displayImage(
						pendingViews.get(i), getItem(i).getThumbnailPath(),
						getItem(i).getImagePath());
			}
		}
		pendingViews.clear();
	}
}
