/*
 * Shows a post's photos in a grid inflated from a layout whose rows and image views are found
 * through numbered static fields of AppIds.HotWordIds, read by reflection. bindPhotos first hides
 * every slot through hidePhotos when the layout already exists, then shows one row per three
 * photos and loads each thumbnail. Tapping an image opens PicActivity with the full list of image
 * URLs and the tapped index.
 */
package com.iss.yimi.activity.service.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iss.mikejz.R;
import com.iss.yimi.AppIds;
import com.iss.yimi.activity.service.PicActivity;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.activity.service.model.Photo;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.view.RectImageView;

import java.util.ArrayList;
import java.util.List;

public class TalkImgGridView extends LinearLayout{

	private DataSetChangedListener notifyListener;
	
	public TalkImgGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TalkImgGridView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
	}
	
	public void bindPhotos(final Context context, final MiCunItemModel model) {
		if (getChildCount() > 0)
			hidePhotos();
		// The grid layout is inflated into this view only once; on later calls the existing
		// children are reused. With attachToRoot true, inflate returns this view itself.
		View v = getChildCount() > 0 ? this : LayoutInflater.from(getContext()).inflate(R.layout.service_micun_talk_imgs_grid, this, true);
		final List<Photo> photos = model.getPhoto_list();
		int len = photos.size();
		for (int i=0; i<len; i++) {
			try {
				// 每行三张图，行布局与图片控件的 id 按字段名反射查找
				if (i % 3 == 0) {
					String prefix = "layout_";
					// Field names are zero-padded below index 10. For i = 4 the row field is
					// "layout_01" (4 / 3 = 1) and the image field is "img_04".
					if (i < 10)
						prefix = "layout_0";
					int id = Integer.parseInt(AppIds.HotWordIds.class.getDeclaredField(prefix+(i/3)).get(null).toString());
					v.findViewById(id).setVisibility(View.VISIBLE);
				}
				String prefix = "img_";
				if (i < 10)
					prefix = "img_0";
				int imgId = Integer.parseInt(AppIds.HotWordIds.class.getDeclaredField(prefix+i).get(null).toString());
				// Only a positive parsed id is looked up, and the view with that id is expected to
				// be a RectImageView.
				if (imgId > 0) {
					final int index = i;
					RectImageView imgView = (RectImageView) v.findViewById(imgId);
					// A placeholder is shown until ImageLoader delivers the thumbnail, so a reused
					// slot does not flash the previous post's picture.
					imgView.setImageResource(R.drawable.v4_default_pic);
					imgView.setVisibility(View.VISIBLE);
					Photo photo = photos.get(i);
					ImageLoader.getInstance().displayImage(getContext(), imgView, photo.getThumbnail_img());
					imgView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The URL list is built at tap time from all photos, using each full
							// image or its thumbnail when the full URL is empty. The index then
							// points at the tapped photo in that list.
							ArrayList<String> listImgUrl = new ArrayList<String>();
							for (Photo p : photos) {
								String imgUrl = p.getImg();
								if (TextUtils.isEmpty(imgUrl))
									imgUrl = p.getThumbnail_img();
								listImgUrl.add(imgUrl);
							}
							Intent intent = new Intent(context, PicActivity.class);
							intent.putStringArrayListExtra("pics", listImgUrl);
							intent.putExtra("index", index);
							// NEW_TASK is required when the context passed in is not an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (NumberFormatException e2) {
				e2.printStackTrace();
			} catch (IllegalArgumentException e3) {
				e3.printStackTrace();
			} catch (IllegalAccessException e4) {
				e4.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets the grid to its empty state. It inflates the layout first if needed, so it is safe to
	 * call before any bindPhotos call.
	 */
	public void hidePhotos() {
		View v = getChildCount() > 0 ? this : LayoutInflater.from(getContext()).inflate(R.layout.service_micun_talk_imgs_grid, this, true);
		// Nine slots, from img_00 to img_08 in rows layout_00 to layout_02, are always hidden.
		// Rows become GONE so they take no space, while images only become INVISIBLE.
		for (int i=0; i<9; i++) {
			try {
				if (i % 3 == 0) {
					String prefix = "layout_";
					if (i < 10)
						prefix = "layout_0";
					int id = Integer.parseInt(AppIds.HotWordIds.class.getDeclaredField(prefix+(i/3)).get(null).toString());
					v.findViewById(id).setVisibility(View.GONE);
				}
				String prefix = "img_";
				if (i < 10)
					prefix = "img_0";
				int imgId = Integer.parseInt(AppIds.HotWordIds.class.getDeclaredField(prefix+i).get(null).toString());
				if (imgId > 0) {
					RectImageView imgView = (RectImageView) v.findViewById(imgId);
					imgView.setVisibility(View.INVISIBLE);
				}
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (NumberFormatException e2) {
				e2.printStackTrace();
			} catch (IllegalArgumentException e3) {
				e3.printStackTrace();
			} catch (IllegalAccessException e4) {
				e4.printStackTrace();
			}
		}
	}
	
	public void setOnNotifyDataSetChanged(DataSetChangedListener notifyListener) {
		this.notifyListener = notifyListener;
	}
	
	public interface DataSetChangedListener {
		void onDataSetChanged();
	}
}
