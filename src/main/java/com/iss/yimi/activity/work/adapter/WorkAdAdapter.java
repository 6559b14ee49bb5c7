/*
 * Feeds a Gallery of ad images that scrolls without end: getCount reports Integer.MAX_VALUE
 * whenever data exists, and getItemAt wraps positions back into the list with a modulo. Each bound
 * row shows a screen-width placeholder, tags its image view with the item's "pic_url", and asks
 * ImageLoader to fetch the picture into a hashed cache file. The callback paints only when the URL
 * still matches the tag. JobPicAdapter inherits these fields and index methods.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.iss.mikejz.R;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.PhotoUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 首页,工作广告
 */
public class WorkAdAdapter extends ArrayAdapter {
    /**
     * This is the same list passed to the superclass, kept so that getItemAt and getDataSize can
     * index it directly.
     */
    ArrayList<JSONObject> items = null;
    /**
     * 480 is only the starting value; the constructor replaces it with the screen width before any
     * image is requested.
     */
    protected int imageWidth = 480;
    protected Bitmap defaultBitmap = null;

    @Override
    public Object getItem(int position) {
        // Routes position lookups through the wrapping index, so positions beyond the real size
        // still resolve to an element.
        return getItemAt(position);
    }

    public WorkAdAdapter(Context context, ArrayList<JSONObject> list) {
        super(context, 0, list);
        this.items = list;
        int[] widthHeight = DeviceInfo.getScreenSize(getContext());
        imageWidth = widthHeight[0];
        defaultBitmap = PhotoUtils.getInstance().scaleBitmap(BitmapFactory.decodeResource(
                getContext().getResources(), R.drawable.work_home_default), imageWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.v3_work_ad_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.work_home_item_img);

            convertView.setLayoutParams(new Gallery.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JSONObject item = getItemAt(position);
        if (item == null) {
            notifyDataSetChanged();
            return null;
        }
        final ImageView imageView = holder.imageView;
        // 获取图片url,作为图片显示时的标签,用于回显时验证
        final String url = item.optString("pic_url");
        // The loader callback below checks this tag to drop results for a URL the view no longer
        // shows.
        imageView.setTag(url);
        imageView.setImageBitmap(defaultBitmap);
        StringBuilder builder = new StringBuilder(FileUtils.getInstance()
                .getDirPath(getContext(), "/YIMI/cache/img/"));
        builder.append(FileUtils.getInstance().hashName(url));
        ImageLoader.getInstance().fetchBitmap(getContext(), url,
                builder.toString(), imageWidth,
                new ImageLoader.BitmapCallback() {
                    @Override
                    public void showBitmap(Bitmap bitmap, String bitmapUrl) {
                        if (bitmapUrl.equals(imageView.getTag())) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
        return convertView;
    }

    protected class ViewHolder {
        ImageView imageView;
    }

    @Override
    public int getCount() {
        // 返回极大值以实现循环滚动
        return getDataSize() > 0 ? Integer.MAX_VALUE : 0;
    }

    public int getDataSize() {
        if (null != items) {
            return items.size();
        }
        return 0;
    }

    public JSONObject getItemAt(int position) {
        if (items.size() > 0) {
            // For example, with 3 items, position 7 maps to 7 % 3 = 1, the second item. This wrap
            // is what lets the huge count cycle through the list.
            return items.get(position % items.size());
        }
        return null;
    }
}
