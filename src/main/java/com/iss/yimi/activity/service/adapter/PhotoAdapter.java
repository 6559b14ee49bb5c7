/*
 * Shows picked photos in a grid in which the last position is a trailing add tile, not a photo.
 * That tile shows the take-photo image while getCount() is at most maxCount and goes blank once
 * there are more items. Every other position shows a thumbnail plus a delete button that hands the
 * bound Photo to the DeleteListener. Thumbnails starting with "http" load through ImageLoader; any
 * other value is decoded as a file path and kept in BitmapCache under that path.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.view.RectImageView;

import java.util.List;

public class PhotoAdapter extends ArrayAdapter<Photo> {

	private int maxCount = 6;

	public DeleteListener deleteListener = null;

	public interface DeleteListener {
		void onDel(Photo photo);
	}

	public PhotoAdapter(Context context, List<Photo> item, int max, DeleteListener listener) {
		super(context, 0, item);
		maxCount = max;
		deleteListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_micun_pub_photo_item, null);
			holder = new PhotoViewHolder();
			holder.image = (RectImageView) convertView.findViewById(R.id.micun_pub_photo_img);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.micun_pub_photo_del);
			convertView.setTag(holder);
		} else {
			holder = (PhotoViewHolder) convertView.getTag();
		}

		final Photo photo = getItem(position);

		// Example with maxCount 6: six items (five photos and the tile) show the take-photo image,
		// while seven items leave the tile blank. The last item's own Photo data is never
		// displayed.
		if (position == getCount() - 1) {
			if (getCount() <= maxCount) {
				holder.image.setImageResource(R.drawable.micun_pub_take_photo);
				holder.deleteButton.setVisibility(View.GONE);
			} else {
				holder.image.setImageDrawable(null);
				holder.deleteButton.setVisibility(View.GONE);
			}
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			String image = photo.getThumbnail_img();
			// The placeholder is set first so a recycled view never shows the previous row's image
			// while the real one loads, or when decoding fails.
			holder.image.setImageResource(R.drawable.default_pic);
			if (image.startsWith("http")) {
				ImageLoader.getInstance().displayImage(getContext(),
						holder.image, image);
			} else {
				// A null bitmap from decodeFile leaves the placeholder in place and is not cached,
				// so the next bind tries to decode again.
				if (BitmapCache.getInstance().getBitmap(image) == null) {
					Bitmap bitmap = BitmapFactory.decodeFile(image);
					if (bitmap != null) {
						holder.image.setImageBitmap(bitmap);
						BitmapCache.getInstance().putBitmap(image, bitmap);
					}
				} else {
					holder.image.setImageBitmap(BitmapCache.getInstance().getBitmap(image));
				}
			}

			// The click listener is replaced on every bind so it captures this row's photo, not
			// the one the recycled view last showed.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteListener != null) {
						deleteListener.onDel(photo);
					}
				}
			});
		}

		return convertView;
	}

	private class PhotoViewHolder {
		RectImageView image;
		ImageView deleteButton;
	}

}
