/*
 * Builds a swipeable emoji picker: a ViewPager of grid pages under a row of page dots, with each
 * cell showing the resource id read by reflection from an AppIds.EmojiId field named prefix plus a
 * three-digit index. Subclasses configure it in order: set the prefix, then setColume and setRow
 * (each resets the page size to rows times columns minus one), then optionally setOnePageSize to
 * override that, then setTotal to allocate the id array, and last initPages, which needs all of
 * the above. Taps report an expression id string such as prefix plus "007", or prefix plus "del",
 * to the ExpressionListener.
 */
package com.iss.yimi.activity.msg.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.iss.mikejz.R;
import com.iss.yimi.AppIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceView {
    private int columns = 6;
    private int rows = 3;
    /**
     * Starts at 18, but each column or row setter recomputes it with one slot held back.
     */
    private int pageSize = columns * rows;
    private int total;
    private String prefixImgId;
    Context context = null;
    ViewPager viewPager = null;
    LinearLayout positionIndicator = null;
    /**
     * One dot per page, sized by initPages and filled lazily by updatePageIndicator.
     */
    ImageView indicators[] = null;
    /**
     * Indexed by the global face index and filled page by page in buildPageData.
     */
    int expressionIds[] = null;
    ExpressionListener listener = null;
    /**
     * All pages are built at once in initPages, and the adapter only serves these prebuilt views.
     */
    ArrayList<View> pageViews = new ArrayList<View>();
    private View rootView = null;

    public FaceView(Context context) {
        this.context = context;
        // Inflated with no parent, so the layout params are set by hand just below.
        rootView = LayoutInflater.from(context).inflate(R.layout.face_view, null);
        viewPager = (ViewPager) rootView.findViewById(R.id.face_view_pager);
        positionIndicator = (LinearLayout) rootView.findViewById(R.id.position);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
    }

    /**
     * attach FaceView to container
     */
    public boolean attachTo(LinearLayout container){
        if(rootView == null) return false;
        // Clears the container so that it holds only this picker.
        container.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        container.addView(rootView,lp);
        return true;
    }

    //显示东西
    public void initPages() {
        // Ceiling division that uses the array length set by setTotal, so setTotal must come
        // first; for example 22 faces at 11 per page give (22 + 10) / 11 = 2 pages.
        int pageCount = (expressionIds.length + pageSize - 1) / pageSize;
        indicators = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // createPage can be overridden, so a subclass's version builds the pages here.
            pageViews.add(createPage(i));
        }
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the dot on every scroll callback, using the page at the left edge of the
                // drag rather than waiting for selection.
                updatePageIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The first call creates the dot views and marks page 0.
        updatePageIndicator(0);
    }

    public View createPage(final int page) {
        List<HashMap<String, Object>> list = buildPageData(page);
        // Global index of this page's first cell, used to turn a grid position into a face number.
        final int startIndex = page * pageSize;
        View face_view_page_item = LayoutInflater.from(context).inflate(R.layout.face_page_view, null);
        //init grid
        GridView grid = (GridView) face_view_page_item.findViewById(R.id.grid);
        grid.setNumColumns(columns);
        grid.setVerticalScrollBarEnabled(false);
        grid.setBackgroundColor(Color.TRANSPARENT);
        grid.setCacheColorHint(Color.TRANSPARENT);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setGravity(Gravity.CENTER);

        grid.setAdapter(new SimpleAdapter(context, list, R.layout.face_view_item, new String[]{"image"}, new int[]{R.id.image_expression}));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String expressionId;
                // Zero-pads to three digits, for example index 7 gives prefix plus "007" and index
                // 42 gives prefix plus "042".
                if (startIndex + position < 10) {
                    expressionId = prefixImgId + "00" + (startIndex + position);
                } else if (startIndex + position < 100) {
                    expressionId = prefixImgId + "0" + (startIndex + position);
                } else {
                    expressionId = prefixImgId + (startIndex + position);
                }
                listener.update(expressionId);
            }
        });

        //delete
        ImageView del = (ImageView) face_view_page_item.findViewById(R.id.del);
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button in the inflated page layout reports the prefix followed by
                // "del".
                String expressionId = prefixImgId + "del";
                listener.update(expressionId);
            }
        });
        return face_view_page_item;
    }

    /**
     * 创建GridView
     */
    public GridView createGrid() {
        // Used by subclasses that build their own pages; unlike the inflated page grid it adds 1
        // px spacing and its own layout params.
        GridView grid = new GridView(context);
        grid.setNumColumns(columns);
        grid.setVerticalScrollBarEnabled(false);
        grid.setBackgroundColor(Color.TRANSPARENT);
        grid.setHorizontalSpacing(1);
        grid.setCacheColorHint(Color.TRANSPARENT);
        grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        grid.setVerticalSpacing(1);
        grid.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        grid.setGravity(Gravity.CENTER);
        return grid;
    }


    /**
     * 整理需要加载的数据
     */
    public List<HashMap<String, Object>> buildPageData(int page) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        int startIndex = page * pageSize;
        // Stops at total, so the last page can be short; for example with 10 per page and 22 in
        // all, page 2 covers only faces 20 and 21.
        for (int i = startIndex; i < pageSize + startIndex && i < total; i++) {
            try {
                if (i < 10) {
                    // The field is static, so get takes null, and its value is turned into a
                    // string and parsed as the drawable id.
                    expressionIds[i] = Integer.parseInt(AppIds.EmojiId.class.getDeclaredField(prefixImgId + "00" + i).get(null).toString());
                } else if (i < 100) {
                    expressionIds[i] = Integer.parseInt(AppIds.EmojiId.class.getDeclaredField(prefixImgId + "0" + i).get(null).toString());
                } else {
                    expressionIds[i] = Integer.parseInt(AppIds.EmojiId.class.getDeclaredField(prefixImgId + i).get(null).toString());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            HashMap<String, Object> item = new HashMap<String, Object>();
            // The "image" key is the one the SimpleAdapter binds to the image_expression view.
            item.put("image", expressionIds[i]);
            list.add(item);
        }
        return list;
    }

    /**
     * 更新位置指示点
     */
    private void updatePageIndicator(int position) {
        // The dot count follows the number of built pages, and the indicators array was sized to
        // match in initPages.
        int pageCount = pageViews.size();
        int margin = context.getResources().getDimensionPixelSize(R.dimen.four_dp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        for (int i = 0; i < pageCount; i++) {
            if (indicators[i] == null) {
                indicators[i] = new ImageView(context);
                indicators[i].setAdjustViewBounds(true);
                // Dots are added only once; later calls just swap the selected and unselected
                // backgrounds.
                positionIndicator.addView(indicators[i], i, params);
            }
            if (i == position) {
                indicators[i].setBackgroundResource(R.drawable.v4_2_2_emote_position_select);
            } else {
                indicators[i].setBackgroundResource(R.drawable.v4_2_2_emote_position_unselect);
            }
        }
    }

    /**
     * Serves the prebuilt pages: each page view is its own key, which is why isViewFromObject
     * compares identity, and it is added to or removed from the pager as it scrolls in and out.
     */
    public PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position), 0);
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            viewPager.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    };

    /**
     * Must be set before any tap, because the click handlers call it without a null check.
     */
    public void setCallBack(ExpressionListener listener) {
        this.listener = listener;
    }

    public interface ExpressionListener {
        void update(String expressionId);
    }

    public String getPrefixImgId() {
        return prefixImgId;
    }

    public void setPrefixImgId(String prefixImgId) {
        this.prefixImgId = prefixImgId;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Holds back one slot per page; a later setOnePageSize overrides this value.
     */
    public void setColume(int columns) {
        this.columns = columns;
        pageSize = rows * columns - 1;
    }

    public int getRows() {
        return rows;
    }

    public void setRow(int rows) {
        this.rows = rows;
        // For example 6 columns by 2 rows gives 11.
        pageSize = columns * rows - 1;
    }

    /**
     * 获取每页显示表情数
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置每页显示表情数
     */
    public void setOnePageSize(int pageSize) {
        // Has effect only when called after setColume and setRow, since both overwrite the page
        // size.
        this.pageSize = pageSize;
    }

    public int getTotal() {
        return total;
    }

    /**
     * 设置表情总数
     */
    public void setTotal(int total) {
        this.total = total;
        // Allocates a fresh id array of this length, which initPages uses to count pages.
        expressionIds = new int[total];
    }
}
