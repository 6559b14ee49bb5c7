/*
 * Builds and drives the filter bar above a job list: a row of tabs made from a string array, plus
 * one shared overlay panel that lists the options of whichever tab is open. createCategoryView
 * must run first, because every later method reaches categoryView; fillData then loads the option
 * lists and default selections. Tapping a tab rebinds the single CategorySelectView with that
 * tab's items and a new click handler. Picking an option hides the overlay and updates the tab
 * text, then either sorts the shared WorkItem list in place and reports ACTION_SORT, or reports
 * ACTION_SEARCH with a Bundle of the current filter keys.
 */
package com.iss.yimi.activity.work;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.request.WorkHomeLoader;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.CategorySelectView;
import com.iss.yimi.view.CategoryView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Keeps the picks of all tabs across tab switches, so reopening a tab marks the option picked
 * before, and a search always sends every filter together rather than only the one just changed.
 */
public class WorkCategoryFilter {


    /**
     * Callback the host sets with setCommand. It receives ACTION_SORT with null params after
     * workItems has been reordered, or ACTION_SEARCH with a Bundle that may carry district_id,
     * tag_id and req_sex.
     */
    public static interface FilterListener {
        public static final int ACTION_SORT = 1;
        public static final int ACTION_SEARCH = 2;

        public void onFilterAction(int action, Bundle params);
    }

    /**
     * Used both as the type code and as the tab id of the sort tab, which is the fourth tab (id
     * 3). It is not a count of the tabs, whose ids run from 0 to 3.
     */
    public static final int CATEGORY_COUNT = 3;

    /**
     * Type codes passed to bindSelectView; they equal the ids of the district, tag and sex tabs,
     * so the click switch maps tab to type one to one.
     */
    private final int districtType = 0;
    private final int tagType = 1;
    private final int sexType = 2;

    /**
     * Arrow icons for the tab texts: down while closed, up on the open tab. Their bounds are set
     * once in the constructor because setCompoundDrawables draws a drawable at the bounds it
     * already has.
     */
    private Drawable arrowDown = null;
    private Drawable arrowUp = null;
    private Context context;
    private View rootView;
    private View categoryLayout = null;
    private CategoryView categoryView = null;
    /**
     * Overlay holding categorySelectView. It is attached to overlayContainer while a tab is open
     * and removed by hideSelectView, and getParent() tells which of the two states it is in.
     */
    private View categoryInfoView = null;
    private CategorySelectView categorySelectView = null;
    /**
     * Parent of the tab bar; createCategoryView empties it before adding the bar.
     */
    private LinearLayout contentLayout;
    private ViewGroup overlayContainer;
    /**
     * Option lists, one per tab. districtItems and tagItems are refilled on every fillData call,
     * while sexItems and sortItems are built only on the first call and then kept.
     */
    private ArrayList<CategorySelectView.CategoryItem> districtItems = new ArrayList<>();
    private ArrayList<CategorySelectView.CategoryItem> tagItems = new ArrayList<>();
    private ArrayList<CategorySelectView.CategoryItem> sexItems = new ArrayList<>();
    private ArrayList<CategorySelectView.CategoryItem> sortItems = new ArrayList<>();
    /**
     * Current pick per tab, null until fillData sets a default or after resetSelection. Both the
     * search Bundle and the option marked in the panel come from these fields.
     */
    CategorySelectView.CategoryItem selectedDistrict = null;
    CategorySelectView.CategoryItem selectedTag = null;
    CategorySelectView.CategoryItem selectedSex = null;
    CategorySelectView.CategoryItem selectedSort = null;
    private FilterListener command;
    /**
     * The list shown by listView. It is shared with the caller and sorted in place, so the
     * caller's own list is the one that gets reordered.
     */
    private ArrayList<WorkItem> workItems = null;
    private ListView listView = null;

    public WorkCategoryFilter(Activity context, View root, ListView targetListView, ArrayList<WorkItem> targetItems) {
        this.context = context;
        this.listView = targetListView;
        rootView = root;
        workItems = targetItems;
        // Both containers are looked up from root, so root must hold content_1 as a LinearLayout
        // for the cast to succeed, plus a ViewGroup content_2 for the overlay.
        contentLayout = (LinearLayout) root.findViewById(R.id.content_1);
        overlayContainer = (ViewGroup) root.findViewById(R.id.content_2);
        // 15 × 4 gives 60 units of the one_dp dimension, e.g. 120 px when one_dp resolves to 2 px;
        // the expanded height uses 15.5 × 4 = 62 units, 124 px at the same density.
        itemHeight = (int) (15.0F * 4 * context.getResources().getDimension(R.dimen.one_dp));
        itemHeightExpanded = (int) (15.5F * 4 * context.getResources().getDimension(R.dimen.one_dp));
        arrowDown = context.getResources().getDrawable(R.drawable.v3_arrow_down);
        arrowDown.setBounds(0, 0, arrowDown.getMinimumWidth(), arrowDown.getMinimumHeight());
        arrowUp = context.getResources().getDrawable(R.drawable.v3_arrow_up);
        arrowUp.setBounds(0, 0, arrowUp.getMinimumWidth(), arrowUp.getMinimumHeight());
    }

    /**
     * 职位筛选控件布局
     *
     * @return 返回控件的父布局
     */
    public View createCategoryView() {
        // Inflated with no parent, so the root layout params from the XML are dropped; the bar
        // gets explicit params when it is added to contentLayout below.
        categoryLayout = LayoutInflater.from(context).inflate(R.layout.v4_work_fragment_category, null);

        categoryView = (CategoryView) categoryLayout.findViewById(R.id.category);
        // One tab item per string in work_category, with the id equal to its index; a four-string
        // array gives ids 0 to 3, the ids that the click switch and the findViewById calls expect.
        ArrayList<CategoryView.CategoryItem> initData = new ArrayList<>();
        String[] cateList = context.getResources().getStringArray(R.array.work_category);
        int i = 0;
        for (int range = cateList.length; i < range; i++) {
            CategoryView.CategoryItem item = new CategoryView.CategoryItem();
            item.setValue(cateList[i]);
            item.setId(i);
            initData.add(item);
        }
        categoryView.setData(initData);
        // The tag on categoryView records which tab is open. A tap on the open tab clears the tag
        // and closes the overlay; a tap on another tab highlights it and rebinds the shared
        // overlay with that tab's list, so only one panel shows at a time.
        categoryView.setOnClickListener(new CategoryView.OnCategoryClickListener() {
            @Override
            public void onItemClick(View v, CategoryView.CategoryItem item) {
                switch (item.getId()) {
                    case 0:
                        if (categoryView.getTag() != null && categoryView.getTag().equals(0)) {
                            categoryView.setTag(null);
                            hideSelectView();
                        } else {
                            categoryView.setTag(0);
                            categoryView.changeCategoryBg(item.getId());
                            bindSelectView(categoryView, districtItems, districtType, item.getId());
                        }
                        return;
                    case 1:
                        if (categoryView.getTag() != null && categoryView.getTag().equals(1)) {
                            categoryView.setTag(null);
                            hideSelectView();
                        } else {
                            categoryView.setTag(1);
                            categoryView.changeCategoryBg(item.getId());
                            bindSelectView(categoryView, tagItems, tagType, item.getId());
                        }
                        return;
                    case 2:
                        if (categoryView.getTag() != null && categoryView.getTag().equals(2)) {
                            categoryView.setTag(null);
                            hideSelectView();
                        } else {
                            categoryView.setTag(2);
                            categoryView.changeCategoryBg(item.getId());
                            bindSelectView(categoryView, sexItems, sexType, item.getId());
                        }
                        return;
                    case 3:
                        if (categoryView.getTag() != null && categoryView.getTag().equals(3)) {
                            categoryView.setTag(null);
                            hideSelectView();
                        } else {
                            categoryView.setTag(3);
                            categoryView.changeCategoryBg(item.getId());
                            // The sort tab passes 3 as its type, which bindSelectView compares
                            // against CATEGORY_COUNT.
                            bindSelectView(categoryView, sortItems, 3, item.getId());
                        }
                        return;
                    // Any id above 3 only closes the overlay and leaves the tag as it was.
                    default:
                        hideSelectView();
                        return;
                }
            }
        });

        // Inflated once and reused for every tab; bindSelectView changes only its data and click
        // handler.
        categoryInfoView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.v4_work_fragment_category_info, null);
        categorySelectView = (CategorySelectView) categoryInfoView.findViewById(R.id.work_home_attention);

        contentLayout.removeAllViews();
        // UNSPECIFIED specs let the bar report its natural height, which is then fixed in the
        // LayoutParams: -1 is MATCH_PARENT for the width, and the height is the measured value.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        categoryLayout.measure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = categoryLayout.getMeasuredHeight();
        contentLayout.addView(categoryLayout, new LinearLayout.LayoutParams(-1, measuredHeight));
        return categoryLayout;
    }

    /**
     * Asks for a new layout only while the bar is attached. It must be called after
     * createCategoryView has set categoryLayout.
     */
    public void requestCategoryLayout() {
        if (categoryLayout.getParent() != null) {
            categoryLayout.requestLayout();
        }
    }


    public FilterListener getCommand() {
        return command;
    }

    public void setCommand(FilterListener command) {
        this.command = command;
    }

    /**
     * Opens the overlay for one tab. v is not read; items fills the panel, type picks which
     * selection field the pick updates, and trigger is the tab id whose text and arrow change. The
     * click handler is replaced on every call, so it always carries the type and trigger of the
     * tab opened last.
     */
    private void bindSelectView(View v, ArrayList<CategorySelectView.CategoryItem> items, final int type, final int trigger) {
        categorySelectView.setOnClickListener(new CategorySelectView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, CategorySelectView.CategoryItem item) {
                // Closing first and turning every arrow down keeps the bar consistent no matter
                // which tab was open.
                hideSelectView();
                ((TextView) (categoryView.findViewById(0).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
                ((TextView) (categoryView.findViewById(1).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
                ((TextView) (categoryView.findViewById(2).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
                ((TextView) (categoryView.findViewById(3).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
                if (type == districtType) {
                    selectedDistrict = item;
                    ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setText(item.getValue());
                } else if (type == tagType) {
                    // The tab text counts the comma-separated keys in multiKey, e.g. "4,7,9" gives
                    // 职位标签(3). The all-jobs item (key -1) or a blank key shows the plain label,
                    // and a multiKey that cannot be split counts as 0.
                    int length = 0;
                    selectedTag = item;
                    if ("-1".equals(selectedTag.getKey()) || StringUtils.isBlank(selectedTag.getKey()))
                        ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setText("职位标签");
                    else {
                        try {
                            length = selectedTag.getMultiKey().split(",").length;
                        } catch (Exception e) {
                            length = 0;
                        }

                        ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setText(length > 0 ? "职位标签(" + length + ")" : "职位标签");
                    }
                } else if (type == sexType) {
                    selectedSex = item;
                    // Key 1 is the 全部 item that fillData builds, so picking it restores the tab's
                    // own label instead of showing the option text.
                    if ("1".equals(selectedSex.getKey())) {
                        ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setText("性别");
                    } else {
                        ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setText(item.getValue());
                    }
                } else if (type == CATEGORY_COUNT) {
                    // A sort pick reorders workItems in place and then returns early, so a sort
                    // never sends the filter Bundle or triggers a search.
                    selectedSort = item;
                    // Key 1 is the newest-update option, so picking it shows the tab's own label
                    // 排序.
                    if ("1".equals(selectedSort.getKey())) {
                        ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setText("排序");
                    } else {
                        ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setText(item.getValue());
                    }
                    //刷新列表
                    if ("1".equals(selectedSort.getKey())) {
                        // Key 1 puts the newest update first. Collections.sort is stable, so items
                        // the comparator scores 0, such as two past items or equal times, keep
                        // their previous order.
                        java.util.Collections.sort(workItems, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((WorkItem) o1, (WorkItem) o2);
                            }

                            //根据时间进行排序
                            public int compareItems(WorkItem a1, WorkItem a2) {
                                // A past item goes after the others, so it is not placed by time.
                                if (a2.isPast() == true || a1.isPast() == true) {
                                    return Boolean.compare(a1.isPast(), a2.isPast());
                                }
                                String o1 = a1.getUpdate_time();
                                String o2 = a2.getUpdate_time();
                                // Strings are read with the pattern yyyy-MM-dd HH:mm:ss; parse
                                // reads from the start and may ignore trailing text.
                                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // An update time that can't be read counts as the oldest.
                                Date dt1 = new Date(0), dt2 = new Date(0);
                                try {
                                    dt1 = df.parse(o1);
                                } catch (ParseException e) {
                                }
                                try {
                                    dt2 = df.parse(o2);
                                } catch (ParseException e) {
                                }

                                // A later time returns -1 so it comes first, e.g. an item updated
                                // at 10:30 precedes one updated at 09:15 on the same day.
                                if (dt1.after(dt2)) {
                                    return -1;
                                } else if (dt1.before(dt2)) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            }
                        });
                    } else if ("2".equals(selectedSort.getKey())) {
                        // Key 2 puts the highest salary first: it compares the job's max, then its
                        // min on a tie. E.g. max 5000 against 4000 returns -1; an equal max of
                        // 5000 with min 3000 against 3500 returns 1, putting the 3500 item first.
                        java.util.Collections.sort(workItems, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {

                                return compareItems((WorkItem) o1, (WorkItem) o2);
                            }

                            //工资从高到低进行排序
                            public int compareItems(WorkItem a1, WorkItem a2) {
                                int score = 0;
                                // Past items sink below current ones here as well; Boolean.compare
                                // orders false before true.
                                if (a2.isPast() == true || a1.isPast() == true) {
                                    return Boolean.compare(a1.isPast(), a2.isPast());
                                }
                                int first = a1.getJob().getMax();
                                int second = a2.getJob().getMax();

                                if (first > second) {
                                    score = -1;
                                } else if (first == second) {
                                    int min1 = a1.getJob().getMin();
                                    int min2 = a2.getJob().getMin();
                                    if (min1 > min2) {
                                        score = -1;
                                    } else if (min1 == min2) {
                                        score = 0;
                                    } else {
                                        score = 1;
                                    }
                                } else {
                                    score = 1;
                                }
                                return score;
                            }
                        });
                    } else {
                        // Any other key, including 3, sorts by distance ascending, e.g. 1.2
                        // against 3.4 returns -1 so the nearer item leads; equal distances score
                        // 0.
                        java.util.Collections.sort(workItems, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {

                                return compareItems((WorkItem) o1, (WorkItem) o2);
                            }

                            //从近到远进行排序
                            public int compareItems(WorkItem a1, WorkItem a2) {
                                int score = 0;
                                if (a2.isPast() == true || a1.isPast() == true) {
                                    return Boolean.compare(a1.isPast(), a2.isPast());
                                }
                                double first = a1.getDistance();
                                double second = a2.getDistance();

                                if (first < second) {
                                    score = -1;
                                } else if (first == second) {
                                    score = 0;
                                } else {
                                    score = 1;
                                }
                                return score;
                            }
                        });
                    }
                    // params is null for ACTION_SORT, and nothing here tells listView about the
                    // new order; the listener has to redraw from workItems.
                    if (command != null) {
                        command.onFilterAction(FilterListener.ACTION_SORT, null);
                    }
                    return;
                }
                // Each search sends all current filters. district_id is sent whenever a district
                // is selected; tag_id is skipped for the all-jobs key -1, and req_sex is skipped
                // for the 全部 key 1, so those picks mean no filter.
                if (command != null) {
                    Bundle params = new Bundle();
                    if (selectedDistrict != null) {
                        params.putString("district_id", selectedDistrict.getKey());
                    }
                    if (selectedTag != null && !"-1".equals(selectedTag.getKey())) {
                        params.putString("tag_id", selectedTag.getKey());
                    }
                    if (selectedSex != null && !"1".equals(selectedSex.getKey())) {
                        params.putString("req_sex", selectedSex.getKey());
                    }
                    command.onFilterAction(FilterListener.ACTION_SEARCH, params);
                }
            }
        });
        ((TextView) (categoryView.findViewById(0).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
        ((TextView) (categoryView.findViewById(1).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
        ((TextView) (categoryView.findViewById(2).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
        ((TextView) (categoryView.findViewById(CATEGORY_COUNT).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
        // Before showing, the panel is given the current key so it can mark the current option.
        // The tag tab passes multiKey as both the select key and the multi-select key, since one
        // tag pick can hold several comma-separated keys.
        if (type == districtType) {
            categorySelectView.setSelectKey(selectedDistrict == null ? null : selectedDistrict.getKey());
            ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowUp, null);
        } else if (type == tagType) {
            categorySelectView.setSelectKey(selectedTag == null ? null : selectedTag.getMultiKey());
            categorySelectView.setmMultiSelectKey(selectedTag == null ? null : selectedTag.getMultiKey());
            ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowUp, null);
        } else if (type == sexType) {
            categorySelectView.setSelectKey(selectedSex == null ? null : selectedSex.getKey());
            ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowUp, null);
        } else if (type == CATEGORY_COUNT) {
            categorySelectView.setSelectKey(selectedSort == null ? null : selectedSort.getKey());
            ((TextView) (categoryView.findViewById(trigger).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowUp, null);
        }
        // Data is set and refresh called on every open, because the same panel serves all four
        // tabs.
        categorySelectView.setData(items);

        categorySelectView.refresh();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        // Adding the overlay only while it is detached avoids adding the same view twice when the
        // user switches straight from one tab to another, since a view can have only one parent.
        // Making it clickable lets the overlay consume taps on its empty area, so they do not
        // reach the list beneath.
        if (categoryInfoView.getParent() == null) {
            categoryInfoView.setClickable(true);
            overlayContainer.addView(categoryInfoView, params);
        }
    }

    /**
     * Closes the overlay, redraws the list under it, clears the tab highlight by passing -1, which
     * no tab id uses, and turns every arrow down. It leaves categoryView's tag untouched.
     */
    private void hideSelectView() {
        overlayContainer.removeView(categoryInfoView);
        listView.invalidate();
        if (categoryView != null) {
            categoryView.changeCategoryBg(-1);
        }
        ((TextView) (categoryView.findViewById(0).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
        ((TextView) (categoryView.findViewById(1).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
        ((TextView) (categoryView.findViewById(2).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
        ((TextView) (categoryView.findViewById(CATEGORY_COUNT).findViewById(R.id.category_txt))).setCompoundDrawables(null, null, arrowDown, null);
    }

    /**
     * Drops every pick so that the next fillData chooses defaults again, and hands CategoryView a
     * fresh item list built from work_category the same way createCategoryView builds it. Must run
     * after createCategoryView.
     */
    public void resetSelection() {
        selectedDistrict = null;
        selectedTag = null;
        selectedSex = null;
        selectedSort = null;
        ArrayList<CategoryView.CategoryItem> initData = new ArrayList<>();
        String[] cateList = context.getResources().getStringArray(R.array.work_category);
        int i = 0;
        for (int range = cateList.length; i < range; i++) {
            CategoryView.CategoryItem item = new CategoryView.CategoryItem();
            item.setValue(cateList[i]);
            item.setId(i);
            initData.add(item);
        }
        categoryView.setData(initData);
    }

    /**
     * Loads options from a WorkHomeLoader result. Existing selections are kept, so a reload does
     * not undo the user's picks; only null selections get the first item as their default.
     */
    public void fillData(WorkHomeLoader result) {
        districtItems.clear();
        districtItems.addAll(result.getAreas());
        // The district tab text is set only when the default is chosen here.
        if (selectedDistrict == null && districtItems.size() > 0) {
            selectedDistrict = districtItems.get(0);
            ((TextView) (categoryView.findViewById(0).findViewById(R.id.category_txt))).setText(selectedDistrict.getValue());
        }
        // A fixed all-jobs entry, with key and multiKey -1, leads the tag list on every call;
        // bindSelectView and the search Bundle treat -1 as no tag filter.
        CategorySelectView.CategoryItem allItem = new CategorySelectView.CategoryItem();
        allItem.setKey("-1");
        allItem.setMultiKey("-1");
        allItem.setType(4);
        allItem.setValue("全部职位");
        tagItems.clear();
        tagItems.add(allItem);
        List<CategorySelectView.CategoryItem> tgs = result.getTags();
        // At most 11 loader tags follow it, so the panel shows up to 12 entries; e.g. 15 tags keep
        // only the first 11. subList is a view of the loader's list, but addAll copies its
        // elements into tagItems.
        if (tgs.size() > 11) {
            tgs = tgs.subList(0, 11);
        }
        tagItems.addAll(tgs);
        if (selectedTag == null && tagItems.size() > 0) {
            selectedTag = tagItems.get(0);
        }
        // Sex options are fixed and built only once; key 1 means any sex and is left out of the
        // search.
        if (sexItems == null || sexItems.size() == 0) {
            CategorySelectView.CategoryItem sex_unlimited = new CategorySelectView.CategoryItem();
            sex_unlimited.setType(3);
            sex_unlimited.setKey("1");
            sex_unlimited.setValue("全部");
            sexItems.add(sex_unlimited);
            CategorySelectView.CategoryItem sex_male = new CategorySelectView.CategoryItem();
            sex_male.setType(3);
            sex_male.setKey("2");
            sex_male.setValue("招男");
            sexItems.add(sex_male);
            CategorySelectView.CategoryItem sex_female = new CategorySelectView.CategoryItem();
            sex_female.setType(3);
            sex_female.setKey("3");
            sex_female.setValue("招女");
            sexItems.add(sex_female);
        }
        if (selectedSex == null && sexItems.size() > 0) {
            selectedSex = sexItems.get(0);
        }
        // Sort options are fixed as well: key 1 is newest update, 2 is highest salary and 3 is
        // nearest, matching the comparators in bindSelectView.
        if (sortItems == null || sortItems.size() == 0) {
            CategorySelectView.CategoryItem sort_latest = new CategorySelectView.CategoryItem();
            sort_latest.setType(5);
            sort_latest.setKey("1");
            sort_latest.setValue("最新更新");
            sortItems.add(sort_latest);
            CategorySelectView.CategoryItem sort_salary = new CategorySelectView.CategoryItem();
            sort_salary.setType(5);
            sort_salary.setKey("2");
            sort_salary.setValue("工资最高");
            sortItems.add(sort_salary);
            CategorySelectView.CategoryItem sort_near = new CategorySelectView.CategoryItem();
            sort_near.setType(5);
            sort_near.setKey("3");
            sort_near.setValue("距离最近");
            sortItems.add(sort_near);
        }
        if (selectedSort == null && sortItems.size() > 0) {
            selectedSort = sortItems.get(0);
        }
    }

    int itemHeight;
    int itemHeightExpanded;
}
