/*
 * Builds a grid of category buttons from a list of items and reports clicks to an item listener.
 * Items are placed four to a row, or one per row when the first item is a sort option, and short
 * rows are padded with invisible fillers. Text, image, sex and sort items are single-choice: they
 * are highlighted when their key equals selectKey, and a click passes the item to the listener.
 * Multi items toggle keys in the comma-separated multiSelectKey, where key -1 is the exclusive
 * all-positions choice. A confirm button appended below the grid sends the joined keys and resets
 * them. Callers set data, keys and listener first and then call refresh(), since none of the
 * setters redraw.
 */
package com.iss.yimi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.util.FileUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategorySelectView extends LinearLayout {
    /**
     * This view's own list. setData replaces its contents, and renderItems reads it.
     */
    ArrayList<CategoryItem> items = new ArrayList<CategoryItem>();

    /**
     * A single key compared with each item's key. For multi items the same string is read as a
     * comma list to set the initial highlight.
     */
    private String selectKey = null;

    // 多选的 search_key
    String multiSelectKey = "";

    // 一行放几个元素
    private final int rowSize = 4;

    /**
     * Pixel side of the square bounds given to image-item icons.
     */
    private final int iconSize= getResources().getDimensionPixelOffset(R.dimen.work_welfs_width_height);

    /**
     * Plain serializable item. The type picks the rendering branch in renderItems, and the key is
     * what selection compares. multiKey is set only on the synthetic item the confirm button
     * sends.
     */
    public static class CategoryItem implements Serializable {
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_IMAGE = 2;
        public static final int TYPE_SEX = 3;
        public static final int TYPE_MULTI = 4;
        public static final int TYPE_SORT = 5;

        /**
         * MALE_KEY and FEMALE_KEY choose the man or woman icon for sex items. A sex item with any
         * other key gets no icon.
         */
        public static final String MALE_KEY = "2";
        public static final String FEMALE_KEY = "3";
        public static final String DEFAULT_KEY = "1";

        public static final String MAN_CODE = "2";

        public static final String WOMAN_CODE = "3";
        private int id;
        private int type = TYPE_TEXT;
        private String key = "";
        private String multiKey = "";
        private String value = "";
        private String url = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getKey() {
            return key;
        }

        public void setMultiKey(String multiKey) {
            this.multiKey = multiKey;
        }

        public String getMultiKey() {
            return multiKey;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static interface OnItemClickListener {
        public void onItemClick(View v, CategoryItem item);
    }

    /**
     * Width fills the row with weight 1, so every cell and filler in a row takes an equal share.
     */
    private LayoutParams itemParams = null;

    public CategorySelectView(Context context) {
        super(context);
        initLayout();
    }

    public CategorySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        setOrientation(LinearLayout.VERTICAL);

        itemParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT);
        itemParams.weight = 1;
    }

    OnItemClickListener clickListener = null;

    /**
     * Rebuilds all child views from items. Each row is a horizontal LinearLayout, and each item's
     * type decides its layout, its highlight and its click behaviour. Click handlers capture the
     * item and read clickListener when clicked, so the listener can be set after rendering.
     */
    public void renderItems() {
        boolean hasButton = false;
        int size = items.size();
        this.removeAllViews();

        if (size > 0) {
            // Row width is decided by the first item only. For example, 10 text items give rows
            // 0-3, 4-7 and 8-9, and the last row gets two fillers.
            final int rs = size > 0 && items.get(0).getType() == CategoryItem.TYPE_SORT ? 1
                    : rowSize;

            for (int i = 0; i < size; i += rs) {
                final LinearLayout line = new LinearLayout(getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);

                // Every row gets a bottom margin, and only the first row also gets a top margin,
                // so gaps between rows are not doubled.
                layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.v3_padding_twenty);
                if (i == 0) {
                    layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.v3_padding_twenty);
                } else {
                    layoutParams.topMargin = 0;
                }
                line.setLayoutParams(layoutParams);

                // Stops the last row at the end of the list.
                int l = Math.min(i + rs, size);

                for (int j = i; j < l; j++) {
                    final CategoryItem item = items.get(j);
                    switch (item.getType()) {
                        case CategoryItem.TYPE_TEXT: {
                            //判断是不是选中的项
                            boolean isSelected = selectKey != null && selectKey.equals(item.getKey());
                            final View b = LayoutInflater.from(getContext())
                                    .inflate(isSelected ? R.layout.v4_category_green_btn : R.layout.v4_category_gray_line_btn,null);
                            b.setId(item.getId());
                            TextView textView= (TextView) b.findViewById(R.id.category_txt);
                            textView.setText(item.getValue());

                            line.addView(b,itemParams);
                            b.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (clickListener != null) {
                                        clickListener.onItemClick(b, item);
                                    }
                                }
                            });
                        }
                        break;

                        case CategoryItem.TYPE_IMAGE: {
                            final View btn = LayoutInflater.from(getContext()).inflate(R.layout.v4_category_image_btn,null);
                            btn.setId(item.getId());
                           final TextView view= (TextView) btn.findViewById(R.id.category_img);
                            view.setText(item.getValue());
                            view.setTextColor(Color.argb(255, 102, 102, 102));
                            // The cached image file path is the cache directory plus a hashed name
                            // of the item URL.
                            String fpath = FileUtils.getInstance().getDirPath(getContext(), "/YIMI/cache/img/")+FileUtils.getInstance().hashName(item.getUrl());
                            ImageLoader.getInstance().fetchBitmap(getContext(),item.getUrl(),fpath,0,
                                    new ImageLoader.BitmapCallback() {
                                        @Override
                                        public void showBitmap(Bitmap b,String imgUrl) {
                                            // selectKey is read when the bitmap arrives, not when
                                            // the row was built. An unselected item gets a gray
                                            // silhouette and lighter text. Either way the icon is
                                            // sized to iconSize and shown above the text.
                                            Drawable drawable=new BitmapDrawable(b);
                                              if (selectKey == null || !selectKey.equals(item.getKey())) {
                                                  drawable = new BitmapDrawable(applyGrayTint(b));
                                                  view.setTextColor(Color.argb(255,148,148,148));
                                              }
                                            drawable.setBounds(0,0,iconSize,iconSize);
                                            view.setCompoundDrawables(null,drawable,null,null);
                                        }
                                    });
                            line.addView(btn, itemParams);
                            btn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (clickListener != null) {
                                        clickListener.onItemClick(btn, item);
                                    }
                                }
                            });
                        }
                        break;
                        case CategoryItem.TYPE_MULTI: {

                            // Any multi item in the list makes the confirm button appear after the
                            // rows.
                            hasButton = true;

                            // The first highlight reads selectKey as a comma list. The click
                            // handler below edits multiSelectKey instead, and setmMultiSelectKey
                            // seeds that value.
                            boolean isSelected = containsKey(selectKey, item.getKey());
                            final View btn = LayoutInflater.from(getContext())
                                    .inflate(isSelected ? R.layout.v4_category_green_btn : R.layout.v4_category_gray_line_btn,null);
                            btn.setId(item.getId());
                            TextView textView= (TextView) btn.findViewById(R.id.category_txt);
                            textView.setText(item.getValue());
                            // The key is stored as a tag so findTextView can find this cell by key
                            // as well as by label.
                            textView.setTag(item.getKey());
                            line.addView(btn, itemParams);
                            btn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // 若有全部职位的选中项，选中其他项，就取消全部职位项的选中
                                    if (containsKey(multiSelectKey, "-1")) {

                                        // 选中了全部职位，不用再取消了
                                        if ("-1".equals(item.getKey())) {
                                            return;
                                        }

                                        multiSelectKey = removeKey(multiSelectKey, "-1");
                                        // Lookups go through line.getParent(), which is this view,
                                        // so they search every row. The all-positions cell is
                                        // found only if its label is exactly 全部职位.
                                        TextView text = findTextView((ViewGroup) line.getParent(),
                                                "全部职位");
                                        if (text != null) {
                                            text.setTextColor(getResources().getColor(R.color.v3_prompt));
                                            text.setBackgroundResource(R.drawable.btn_bg_with_gray_line);
                                        }
                                        if (containsKey(multiSelectKey, item.getKey())) {
                                            multiSelectKey = removeKey(multiSelectKey, item.getKey());
                                            text = findTextView((ViewGroup) line.getParent(), item.getValue());
                                            if (text != null) {
                                                text.setTextColor(getResources().getColor(R.color.v3_prompt));
                                                text.setBackgroundResource(R.drawable.btn_bg_with_gray_line);
                                            }
                                        } else {
                                            multiSelectKey = addKey(multiSelectKey, item.getKey());
                                            text = findTextView((ViewGroup) line.getParent(), item.getValue());
                                            if (text != null) {
                                                text.setTextColor(getResources().getColor(R.color.v3_white));
                                                text.setBackgroundResource(R.drawable.btn_bg_no_line_green);
                                            }
                                        }

                                    } else {
                                        // Clicking -1 while other keys are chosen removes and
                                        // grays each of them, found by tag; -1 is then added by
                                        // the toggle below. For example, 3,7 becomes -1.
                                        if ("-1".equals(item.getKey())) {
                                            String[] values = multiSelectKey.split(",");
                                            for (String str : values) {
                                                if (!StringUtils.isBlank(str)) {
                                                    multiSelectKey = removeKey(multiSelectKey, str);
                                                    TextView text = findTextView(
                                                            (ViewGroup) line.getParent(), str);
                                                    if (text != null) {
                                                        text.setTextColor(getResources().getColor(R.color.v3_prompt));
                                                        text.setBackgroundResource(R.drawable.btn_bg_with_gray_line);
                                                    }
                                                }
                                            }
                                        }

                                        // Plain toggle: a key already present is removed and its
                                        // cell grayed, otherwise it is appended and its cell
                                        // turned green.
                                        if (containsKey(multiSelectKey, item.getKey())) {
                                            multiSelectKey = removeKey(multiSelectKey, item.getKey());
                                            TextView text = findTextView((ViewGroup) line.getParent(), item.getValue());
                                            if (text != null) {
                                                text.setTextColor(getResources().getColor(R.color.v3_prompt));
                                                text.setBackgroundResource(R.drawable.btn_bg_with_gray_line);
                                            }
                                        } else {
                                            multiSelectKey = addKey(multiSelectKey, item.getKey());
                                            TextView text = findTextView((ViewGroup) line.getParent(), item.getValue());
                                            if (text != null) {
                                                text.setTextColor(getResources().getColor(R.color.v3_white));
                                                text.setBackgroundResource(R.drawable.btn_bg_no_line_green);
                                            }
                                        }
                                    }

                                    // The selection is never left empty. Removing the last chosen
                                    // key, for example unclicking 5 when only 5 was chosen, falls
                                    // back to -1.
                                    if (StringUtils.isBlank(multiSelectKey)) {
                                        multiSelectKey = addKey(multiSelectKey, "-1");
                                        TextView text = findTextView((ViewGroup) line.getParent(),
                                                "全部职位");
                                        if (text != null) {
                                            text.setTextColor(getResources().getColor(R.color.v3_white));
                                            text.setBackgroundResource(R.drawable.btn_bg_no_line_green);
                                        }
                                    }
                                }
                            });

                        }
                        break;
                        case CategoryItem.TYPE_SEX: {

                            boolean isSelected = selectKey != null && selectKey.equals(item.getKey());
                            final View btn = LayoutInflater.from(getContext())
                                    .inflate(isSelected ? R.layout.v4_category_sex_green_btn : R.layout.v4_category_sex_gray_line_btn, null);
                            btn.setId(item.getId());

                            final TextView mainView = (TextView) btn.findViewById(R.id.category_txt);

                            mainView.setText(item.getValue());

                            if (selectKey != null && selectKey.equals(item.getKey())) {

                                if (item.getKey().equals(CategoryItem.MALE_KEY)) {
                                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.v4_user_man_white);
                                    drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                    mainView.setCompoundDrawables(drawable, null, null, null);//设置左图标
                                } else if (item.getKey().equals(CategoryItem.FEMALE_KEY)) {
                                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.v4_user_woman_white);
                                    drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                    mainView.setCompoundDrawables(drawable, null, null, null);//设置左图标
                                }
                            } else {
                                if (item.getKey().equals(CategoryItem.MALE_KEY)) {
                                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.v4_user_man);
                                    drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                    mainView.setCompoundDrawables(drawable, null, null, null);//设置左图标
                                } else if (item.getKey().equals(CategoryItem.FEMALE_KEY)) {
                                    Drawable drawable = getContext().getResources().getDrawable(R.drawable.v4_user_woman);
                                    drawable.setBounds(0, 0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                                    mainView.setCompoundDrawables(drawable, null, null, null);//设置左图标
                                }
                            }
                            line.addView(btn, itemParams);
                            btn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (clickListener != null) {
                                        clickListener.onItemClick(btn, item);
                                    }
                                }
                            });
                        }
                        break;

                        case CategoryItem.TYPE_SORT: {
                            boolean isSelected = (selectKey != null && selectKey.equals(item.getKey()));
                            final View btn = LayoutInflater.from(getContext()).inflate(R.layout.v6_category_sort, null);
                            btn.setId(item.getId());
                            TextView mainView = (TextView) btn.findViewById(R.id.text);
                            mainView.setText(item.getValue());
                            line.addView(btn, itemParams);
                            if (isSelected) {
                                btn.findViewById(R.id.select).setVisibility(View.VISIBLE);
                            } else {
                                btn.findViewById(R.id.select).setVisibility(View.INVISIBLE);
                            }

                            // The last sort option in the list has no divider below it.
                            if (j == size - 1) {
                                btn.findViewById(R.id.split_line).setVisibility(View.GONE);
                            }

                            btn.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (clickListener != null) {
                                        clickListener.onItemClick(btn, item);
                                    }
                                }
                            });

                        }
                        break;
                    }
                }
                // 若列数不够，补充空
                if (line.getChildCount() < rs) {
                    int additional = rs - line.getChildCount();
                    for (int k = 0; k < additional; k++) {
                        LinearLayout filler = new LinearLayout(getContext());
                        filler.setVisibility(View.INVISIBLE);
                        line.addView(filler, itemParams);
                    }
                }
                addView(line);

            }

            // The confirm click sends a new multi item with a null view. Both its key and multiKey
            // hold the collected keys, and getAndClear resets multiSelectKey, so pressing again
            // with no new clicks sends an empty string.
            if (hasButton) {
                View localview = LayoutInflater.from(getContext()).inflate(R.layout.butten_item, null);
                addView(localview, new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT));
                localview.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (clickListener != null) {
                            CategoryItem valueItem = new CategoryItem();
                            String multiKey = getAndClear();
                            valueItem.setKey(multiKey);
                            valueItem.setType(CategoryItem.TYPE_MULTI);
                            valueItem.setValue("职位标签");
                            valueItem.setMultiKey(multiKey);
                            clickListener.onItemClick(null, valueItem);
                        }
                    }
                });
            }

        }
    }

    /**
     * 寻找在所有行里面的TextView
     *
     * @param parent 所有行的父布局
     * @param id 文字或 key
     * @return 找到的TextView，没有则为null
     */
    TextView findTextView(ViewGroup parent, String id) {
        // Each direct child of parent is cast to ViewGroup, and each cell in it is searched for a
        // category_txt view. The first cell whose text equals id or whose tag equals id is
        // returned, so a label that equals another cell's key would match first.
        assert (id != null);
        final int rows = parent.getChildCount();
        for (int i = 0; i < rows; i++) {
            ViewGroup child = (ViewGroup) parent.getChildAt(i);
            int count = child.getChildCount();
            // 在每一行中寻找对应的Button
            for (int j = 0; j < count; j++) {
                TextView btn = (TextView)child.getChildAt(j).findViewById(R.id.category_txt);

                if (btn != null) {
                    if (btn.getText().equals(id) || id.equals(btn.getTag()))
                        return btn;
                }
            }
        }
        return null;
    }

    /**
     * id是否存在于key中
     */
    boolean containsKey(String key, String id) {
        // Splits on commas and looks for an exact match, so 1 is not found in 3,11. A blank key
        // never contains anything.
        assert (id != null);
        if (!StringUtils.isBlank(key)) {
            String[] ids = key.split(",");
            for (String s : ids) {
                if (id.equals(s))
                    return true;
            }
        }
        return false;
    }

    /**
     * id从key中删除
     */
    String removeKey(String key, String id) {
        // Every copy of id is dropped and the rest are joined with commas; for example, removing 3
        // from 3,7,3 leaves 7. A blank key is returned unchanged.
        assert (id != null);
        if (!StringUtils.isBlank(key)) {
            String[] ids = key.split(",");
            List<String> list = new ArrayList<String>();
            for (String s : ids) {
                if (!id.equals(s))
                    list.add(s);
            }
            key = StringUtils.join(list, ",");
        }

        return key;
    }

    /**
     * id加入到key中
     */
    String addKey(String key, String id) {
        // Appends without checking for duplicates, so callers test containsKey first. For example,
        // adding 7 to 3 gives 3,7, and adding 7 to a blank key gives 7.
        assert (id != null);
        if (StringUtils.isBlank(key)) {
            key = id;
        } else {
            key += ("," + id);
        }

        return key;
    }

    /**
     * Seeds the keys the multi-select handler toggles. This does not change any highlight;
     * selectKey controls the drawn state.
     */
    public void setmMultiSelectKey(String multiKey) {
        this.multiSelectKey = multiKey;
    }

    /**
     * Returns the collected keys and resets the value to empty, so each confirm press starts a new
     * selection.
     */
    String getAndClear() {
        String key = multiSelectKey;
        multiSelectKey = "";
        return key;
    }



    /**
     * Returns a new bitmap of the same size, drawn through a colour matrix with saturation 0,
     * which keeps brightness and removes colour.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }




    /**
     * Makes a flat gray silhouette of the image. Any pixel where the original has alpha becomes
     * gray (148,148,148) with that alpha, and transparent pixels stay transparent.
     */
    private Bitmap applyGrayTint(Bitmap original) {
        int width = original.getWidth();

        int height = original.getHeight();

        Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

       Canvas canvas = new Canvas(bmap);

        canvas.drawBitmap(original,0,0,null);

        Paint paint = new Paint();

        paint.setAntiAlias(true);

        paint.setColor(Color.argb(255, 148, 148, 148));

        Paint filterPaint = new Paint();
        filterPaint.setAntiAlias(true);
        filterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // The layer is composited with SRC_IN when restored, so the gray rectangle drawn into it
        // shows only where the original bitmap left alpha.
        canvas.saveLayer(new RectF(0, 0, width, height), filterPaint, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG |Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG |Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawRect(0F, 0F, (float) width, (float) height, paint);

        canvas.restore();

        return bmap;
    }





    /**
     * Takes effect at the next refresh(), or when a pending image load calls back.
     */
    public void setSelectKey(String key) {
        selectKey = key;
    }

    /**
     * Copies the given elements into this view's list; the argument list itself is not kept. Call
     * refresh() to show them.
     */
    public void setData(ArrayList<CategoryItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }


    public void refresh() {
        renderItems();
    }


    public OnItemClickListener getOnClickListener() {
        return clickListener;
    }


    /**
     * A separate overload taking OnItemClickListener, unrelated to View's own click listener. Item
     * clicks read it when they happen.
     */
    public void setOnClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
