/*
 * Shows a ViewPager's fixed list of prebuilt page views, each of which carries an image path in
 * its R.id.tag_obj tag. When a page is instantiated it is added to the pager and its
 * ImageViewTouch is filled. An "http" path shows a placeholder and is fetched asynchronously
 * through ImageLoader into a cache path, while any other path is decoded and scaled at once. The
 * optional ISaveBack listener is hidden at the start of each instantiation and shown with the path
 * once that path's image is ready.
 */
package com.iss.yimi.module.life.widget.viewpager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.iss.mikejz.R;
import com.iss.yimi.module.life.widget.imgzoom.ImageViewTouch;
import com.iss.yimi.module.life.widget.pageIndicator.IconPagerAdapter;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.PhotoUtils;

import java.util.List;

public class PicAdapter extends PagerAdapter implements IconPagerAdapter {

    /**
     * The caller owns these page views; the adapter adds and removes the same View objects instead
     * of creating new ones, so positions and getCount follow this list.
     */
    private List<View> listViews;
    private int width_value = 0;
    private int height_value = 0;
    /**
     * May be null; every call is guarded.
     */
    private ISaveBack mSaveBack;

    public PicAdapter(List<View> listViews) {// 构造函数
        this.listViews = listViews;
    }

    public PicAdapter(List<View> listViews, int width, int height) {// 构造函数
        this.listViews = listViews;
        this.width_value = width;
        this.height_value = height;
    }

    public void setSaveBack(ISaveBack saveback) {
        mSaveBack = saveback;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    @Override
    public int getCount() {
        return listViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // When the position is past the end of the list, for example after setListViews with a
        // shorter list, the key object is removed instead, because listViews.get would throw.
        if (listViews.size() <= position) {
            ((ViewPager) container).removeView((View) object);
        } else {
            ((ViewPager) container).removeView(listViews.get(position));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (listViews.size() <= position) {
            ((ViewPager) container).removeView((View) object);
        } else {
            ((ViewPager) container).removeView(listViews.get(position));
        }
    }

    @Override
    public Object instantiateItem(View container, final int position) {

        View view = listViews.get(position);
        // The first element of DeviceInfo.getScreenSize is the size limit for both the remote
        // fetch and the local scaling.
        int screen = DeviceInfo.getScreenSize(view.getContext())[0];
        ((ViewPager) container).addView(view, 0);

        // Any exception while loading, such as a failed decode, is only printed, and the page view
        // is still returned.
        try {
            final String filePath = (String) view.getTag(R.id.tag_obj);
            // The listener is hidden before the path is checked, so a page with an empty path
            // leaves it hidden.
            if (mSaveBack != null) {
                mSaveBack.hide();
            }
            final ImageViewTouch imageViewTouch = (ImageViewTouch) view.findViewById(R.id.pic_detail_img);
            // Tagging the view with its path lets the asynchronous callback tell whether the
            // bitmap still belongs to this view.
            imageViewTouch.setTag(filePath);
            if (!TextUtils.isEmpty(filePath)) {
                if (filePath.startsWith("http")) {
                    String save = FileUtils.getInstance().getImageCachePath(view.getContext(), filePath);
                    // The placeholder stays until the fetch calls back with a matching URL.
                    imageViewTouch.setImageResource(R.drawable.v4_big_default_pic);
                    ImageLoader.getInstance().fetchBitmap(view.getContext(), filePath, save, screen, new ImageLoader.BitmapCallback() {
                        @Override
                        public void showBitmap(Bitmap bitmap, String forUrl) {
                            // A late callback whose URL no longer equals the view's tag is
                            // ignored, so neither show nor the bitmap is applied.
                            if (imageViewTouch != null && forUrl.equals(imageViewTouch.getTag())) {
                                if (mSaveBack != null) {
                                    mSaveBack.show(forUrl);
                                }
                                imageViewTouch.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    // For local files, show is called before decoding, so it fires even if the
                    // decode below fails.
                    if (mSaveBack != null) {
                        mSaveBack.show(filePath);
                    }
                    Bitmap oldb = BitmapFactory.decodeFile(filePath);
                    Bitmap b = PhotoUtils.getInstance().scaleBitmap(oldb, screen);
                    imageViewTouch.setImageBitmap(b);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default PagerAdapter answer is POSITION_UNCHANGED, so notifyDataSetChanged does not
        // recreate pages that are already shown.
        return super.getItemPosition(object);
    }

    public List<View> getListViews() {
        return listViews;
    }

    /**
     * The pager sees the new list only after notifyDataSetChanged is called.
     */
    public void setListViews(List<View> listViews) {
        this.listViews = listViews;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * show receives the path whose image is now displayed; hide is called whenever a page starts
     * instantiating.
     */
    public interface ISaveBack {
        public void show(String filePath);

        public void hide();
    }
}
