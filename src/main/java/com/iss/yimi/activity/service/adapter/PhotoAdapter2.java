/*
 * Shows a grid or list of Photo items as thumbnails, each with a delete button. An item whose
 * thumbnail path is blank is drawn as a plus icon with no delete button, so it can serve as an
 * "add" cell. Paths starting with "http" are handed to ImageLoader. Any other path is read as a
 * local file and kept in the shared BitmapCache, keyed by that path. A click on delete passes the
 * row's Photo to the OnDeleteListener given to the constructor.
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
import com.iss.yimi.util.StringUtils;

import java.util.List;

/**
 * 图片列表适配器
 */
public class PhotoAdapter2 extends ArrayAdapter<Photo> {
	private int limit = 4;
	public OnDeleteListener deleteListener = null;
	
	public PhotoAdapter2(Context context, List<Photo> list, int limit, OnDeleteListener deleteListener) {
		super(context, 0, list);
		
		this.limit = limit;
		this.deleteListener = deleteListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_fanxian_pub_photo_item, null);
			holder = new ViewHolder();
			
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.micun_pub_photo_img);
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.micun_pub_photo_del);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

			// Recycled views may have had the button hidden by a blank item, so each bind first
			// makes it visible again.
			holder.deleteButton.setVisibility(View.VISIBLE);
			
			//加载图片
			final Photo photo = getItem(position);

			String thumbnailPath = photo.getThumbnail_img();
			// A blank path marks the add cell: the plus icon is shown and the delete button is
			// hidden.
			if (StringUtils.isBlank(thumbnailPath)) {
				holder.thumbnail.setImageResource(R.drawable.idcard_plus);
				holder.deleteButton.setVisibility(View.GONE);
			} else {
				// The default picture is set first so a recycled view never keeps the previous
				// row's image while a network load runs or if a local decode fails.
				holder.thumbnail.setImageResource(R.drawable.default_pic);
				
				//若为网络图片
				if (thumbnailPath.startsWith("http")) {
					ImageLoader.getInstance().displayImage(getContext(), holder.thumbnail, thumbnailPath);
				} else {
					//若为本地图片
					if (BitmapCache.getInstance().getBitmap(thumbnailPath) == null) {
						//读取图片
						Bitmap bmp = BitmapFactory.decodeFile(thumbnailPath);
						// decodeFile yields null when the file is missing or can't be decoded;
						// then default_pic stays and nothing is cached.
						if (bmp != null) {
							holder.thumbnail.setImageBitmap(bmp);
							BitmapCache.getInstance().putBitmap(thumbnailPath, bmp);
						}
					} else {
						//从内存中取图片缓存
						holder.thumbnail.setImageBitmap(BitmapCache.getInstance().getBitmap(thumbnailPath));
					}
				}
				
				//注册删除按钮事件
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// deleteListener is public and may be null, in which case clicks do
						// nothing.
						if(deleteListener != null)
						{
							// The final photo captured for this bind makes each click report the
							// item at its own position.
							deleteListener.onDel(photo);
						}
					}
				});
			}
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView thumbnail;
		ImageView deleteButton;
	}
	
	
	
	/**
	 * 删除图片通知接口
	 */
	public interface OnDeleteListener {
		public void onDel(Photo photo);
	}
}
