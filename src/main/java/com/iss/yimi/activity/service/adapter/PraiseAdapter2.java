/*
 * Lists the users who praised a post, each with a round avatar and a trimmed name. Avatars come
 * from BitmapCache when present. Otherwise ImageLoader fetches them at once while imageLoading is
 * true; while loading is paused, the avatar view is parked in imageViews under its position.
 * pauseLoading and resumeLoading toggle the flag, and loadImagesInRange later fetches the parked
 * views for a range of positions and empties the map.
 */
package com.iss.yimi.activity.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.model.Praise;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.view.RoundImageView;

import java.util.HashMap;
import java.util.List;

public class PraiseAdapter2 extends ArrayAdapter<Praise> {

	/**
	 * Maps an adapter position to the avatar view waiting for its image; entries are added only
	 * while loading is paused.
	 */
	@SuppressLint("UseSparseArrays")
	public HashMap<Integer, RoundImageView> imageViews = new HashMap<Integer, RoundImageView>();

	public boolean imageLoading = true;

	public PraiseAdapter2(Context context, List<Praise> data) {
		super(context, 0, data);
	}

	/**
	 * Clearing the data also drops parked views, so no entry points at a position that no longer
	 * exists.
	 */
	@Override
	public void clear() {
		super.clear();
		imageViews.clear();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PraiseViewHolder holder;

		if (convertView == null) {
			holder = new PraiseViewHolder();
			convertView = (LayoutInflater.from(getContext()).inflate(R.layout.v4_micun_all_good_list_item, null));
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (PraiseViewHolder) convertView.getTag();
		}

		try {
			holder.avatar.setImageResource(R.drawable.avatar_little);
			Praise praise = getItem(position);
			// The avatar view's tag is set to the avatar URL on every bind.
			holder.avatar.setTag(praise.getHead_portrait());
			if (BitmapCache.getInstance().getBitmap(praise.getHead_portrait()) != null) {
				holder.avatar.setImageBitmap(BitmapCache.getInstance().getBitmap(praise.getHead_portrait()));
				// A cache hit removes any parked entry, so a later loadImagesInRange does not
				// reload that view.
				if (imageViews.get(position) != null) {
					imageViews.remove(position);
				}
			} else if (!imageLoading) {
				if (imageViews.get(position) == null) {
					imageViews.put(position, holder.avatar);
				}
			} else {
				ImageLoader.getInstance().displayImageResized(getContext(),
						holder.avatar, praise.getHead_portrait(), 60, true);
			}
			String userName = praise.getUser_name();
			// A null name shows as empty; other names are trimmed.
			holder.name.setText(userName != null ? userName.trim() : "");
		} catch (Exception e) {
			super.notifyDataSetChanged();
		}

		return convertView;
	}

	private class PraiseViewHolder {
		RoundImageView avatar;
		TextView name;
	}

	public void pauseLoading() {
		imageLoading = false;
	}

	public void resumeLoading() {
		imageLoading = true;
	}

	/**
	 * Walks positions start through end inclusive and fetches an image for each one that has a
	 * parked view, calling getItem(i) for those positions. The loop stops early if loading is
	 * paused again, and the map is cleared in every case, so parked entries outside the range are
	 * dropped.
	 */
	public void loadImagesInRange(int start, int end) {
		int i = start;
		while (i <= end) {
			if (!imageLoading) {
				break;
			}
			if (imageViews.get(i) != null) {
				ImageLoader.getInstance()
						.displayImageResized(getContext(),
								imageViews.get(i),
								getItem(i).getHead_portrait(), 60, true);
			}
			i++;
		}
		imageViews.clear();
	}

}
