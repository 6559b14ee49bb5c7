/*
 * Shows ad pictures in a Gallery, using getItemAt, imageWidth and defaultBitmap from
 * WorkAdAdapter. Each row first shows a placeholder scaled to imageWidth. It then asks ImageLoader
 * to fetch the picture at the item's pic_url, stored in a cache file named by a hash of that URL.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.iss.mikejz.R;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.PhotoUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PlazaPicAdapter extends WorkAdAdapter {

	public PlazaPicAdapter(Context context, ArrayList<JSONObject> infos) {
		super(context, infos);
		// Decoded and scaled once per adapter, so every row reuses the same placeholder instead of
		// decoding it on each bind.
		defaultBitmap = PhotoUtils.getInstance().scaleBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.work_plaza_default), imageWidth);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.v6_work_plaza_pic_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.work_home_item_img);
			convertView.setLayoutParams(//
					new Gallery.LayoutParams(//
							Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject adInfo = getItemAt(position);
		if(null == adInfo){
			notifyDataSetChanged();
			convertView = null;
		}else{
			final ImageView imageView = holder.imageView;
			String url = adInfo.optString("pic_url");
			// The URL tag records which picture this ImageView should show. The callback sets the
			// bitmap only while the tag still matches, so a late result for a recycled view cannot
			// replace a newer picture, and a null bitmap leaves the placeholder.
			imageView.setTag(url);
			imageView.setImageBitmap(defaultBitmap);

			String storePath = FileUtils.getInstance().getDirPath(getContext() , "/YIMI/cache/img/") + FileUtils.getInstance().hashName(url);

			ImageLoader.getInstance().fetchBitmap(getContext(), url, storePath , imageWidth , new ImageLoader.BitmapCallback() {
				@Override
				public void showBitmap(Bitmap bitmap, String loadedUrl) {
					if(loadedUrl.equals(imageView.getTag())){
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}
				}
			});
		}

		return convertView;
	}
}
