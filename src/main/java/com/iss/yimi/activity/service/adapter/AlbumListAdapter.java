/*
 * Binds each album to a row that shows its first image as the cover, loaded through
 * AlbumCacheManager, with a label giving the album name and image count.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.photoalbum.Album;
import com.iss.yimi.util.photoalbum.AlbumCacheManager;
import com.iss.yimi.util.photoalbum.ImageItem;
import com.iss.yimi.view.RectImageView;

import java.util.List;

/**
 * 专辑匹配器
 * 
 * 
 */
public class AlbumListAdapter extends ArrayAdapter<Album> {

	public class AlbumViewHolder {
		RectImageView imageView;
		TextView nameView;
	}

	public AlbumListAdapter(Context context, List<Album> objects) {
		super(context, 0, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumViewHolder holder = null;
		if (convertView == null) {
			holder = new AlbumViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.service_micun_album_item, null);
			holder.imageView = (RectImageView) convertView
					.findViewById(R.id.img);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);

		} else {
			holder = (AlbumViewHolder) convertView.getTag();

		}

		try {

			// The cover is the album's first image. Any exception while binding is printed, and
			// the row is returned without further binding.
			Album album = getItem(position);
			ImageItem imageItem = album.getImageList().get(0);

			if (imageItem != null) {
				AlbumCacheManager.getInstance().displayImage(holder.imageView,
						imageItem.getThumbnailPath(), imageItem.getImagePath());

			}
			// The label reads name(count), for example "Camera(12)".
			holder.nameView.setText(album.getName() + "(" + album.getImageCount() + ")");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
