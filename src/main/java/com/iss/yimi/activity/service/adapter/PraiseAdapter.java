/*
 * Shows the avatars of users who gave a praise, one round image per Praise. The grid is capped at
 * maxCount cells and sized to imageSize when those are set. Each avatar comes from BitmapCache
 * when cached and is otherwise loaded through ImageLoader.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.model.Praise;
import com.iss.yimi.util.BitmapCache;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.view.RoundImageView2;

import java.util.List;

public class PraiseAdapter extends ArrayAdapter<Praise>{


	public class PraiseViewHolder{
		RoundImageView2 headImage;
	}
	
	/**
	 * -1 means no cap; likewise imageSize -1 means the layout's own size is kept.
	 */
	public int maxCount=-1;
	public int count = 0;
	public int imageSize = -1;
	/**
	 * Same list as given to the parent; getCount reads its size on every call.
	 */
	public  List<Praise> praises;
	
	public PraiseAdapter(Context context, List<Praise> praises, int count) {
		super(context, 0, praises);
		this.maxCount = count;
		this.praises = praises;
	}
	
	public PraiseAdapter(Context context, List<Praise> praises, int count,int Size) {
		super(context, 0, praises);
		this.maxCount = count;
		this.praises = praises;
		this.imageSize = Size;
	}
	
	@Override
	public int getCount() {
		count = praises.size();
		// With 12 praises and maxCount 8 the grid shows 8 cells; with maxCount -1 it shows all 12.
		return maxCount != -1 ? (count<maxCount ? count : maxCount) : count;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PraiseViewHolder holder = null;
		// The holder is stored under the R.id.tag_good key so the image's plain tag stays free for
		// the avatar address. A view without that key is inflated fresh.
		if(convertView == null|| convertView.getTag(R.id.tag_good) == null){
			holder = new PraiseViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.service_micun_list_item_good_gridview_item, null);
			holder.headImage = (RoundImageView2)convertView.findViewById(R.id.micun_item_good_image);
					
			// When a size is set, the avatar becomes a square of that many pixels.
			if (imageSize!=-1){
				AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(imageSize, imageSize);
				holder.headImage.setLayoutParams(layoutParams);
			}	
			
			convertView.setTag(R.id.tag_good, holder);

		}else{
			holder = (PraiseViewHolder)convertView.getTag(R.id.tag_good);
		}
		
		//设置初始默认图像
		holder.headImage.setImageResource(R.drawable.avatar_little);
	
		Praise praise = getItem(position);
		// 以头像地址作为tag
		holder.headImage.setTag(praise.getHead_portrait());
		if (BitmapCache.getInstance().getBitmap(praise.getHead_portrait()) != null) {
			holder.headImage.setImageBitmap(BitmapCache.getInstance()
					.getBitmap(praise.getHead_portrait()));
		} else {
			// The last argument to displayImageResized is true only when the grid has no cap.
			if(maxCount == -1)
			ImageLoader.getInstance().displayImageResized(getContext(), holder.headImage, praise.getHead_portrait(), 60, true);
			else ImageLoader.getInstance().displayImageResized(getContext(), holder.headImage, praise.getHead_portrait(), 60, false);
		}
		return convertView;
	}

}
