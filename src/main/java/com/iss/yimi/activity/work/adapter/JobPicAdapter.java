/*
 * Shows a looping strip of job pictures by reusing the looping ad adapter's positions, the image
 * cache lookup and the image loading, while using its own row layout and placeholder picture. Each
 * row first shows the placeholder, and is then filled when the loader delivers a bitmap for the
 * URL still tagged on its image view.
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

/**
 * 浏览图片
 */
public class JobPicAdapter extends WorkAdAdapter{


    public JobPicAdapter(Context context, ArrayList<JSONObject> list) {
        super(context, list);
        // This runs after the parent constructor has set imageWidth to the screen width. The
        // company placeholder therefore replaces the parent's default and is scaled to that same
        // width.
        defaultBitmap = PhotoUtils.getInstance().scaleBitmap(BitmapFactory.decodeResource(
                getContext().getResources(), R.drawable.company_default_pic), imageWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.v6_work_job_pic_item, null);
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
        // The tag is overwritten on every bind. If a recycled view is rebound to another position,
        // a late callback for the earlier URL fails the equality check below and cannot paint over
        // the newer picture.
        imageView.setTag(url);
        imageView.setImageBitmap(defaultBitmap);
        // The cache file path is the image cache directory followed by FileUtils' hashed form of
        // the URL.
        StringBuilder builder = new StringBuilder(FileUtils.getInstance()
                .getDirPath(getContext(), "/YIMI/cache/img/"));
        builder.append(FileUtils.getInstance().hashName(url));
        ImageLoader.getInstance().fetchBitmap(getContext(), url,
                builder.toString(), imageWidth,
                new ImageLoader.BitmapCallback() {
                    @Override
                    public void showBitmap(Bitmap bitmap, String bitmapUrl) {
                        // A null bitmap leaves the placeholder set above in place.
                        if (bitmapUrl.equals(imageView.getTag())) {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    }
                });
        return convertView;
    }
}
