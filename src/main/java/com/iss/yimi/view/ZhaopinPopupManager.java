/*
 * Shows a near-full-screen popup for switching between the job entries of a JSON array: a row of
 * labels, built from each entry's dispatch_nick, sits above a pager that holds one detail page per
 * entry. setData must be called before show, because both the labels and the JobPagerAdapter pages
 * are built from the data field at show time. Clicking a label turns the pager to that page and
 * asks the owning WorkDetailActivityV6 to load the entry's audition_id; show does the same once
 * for the initially chosen entry. createItemView and bindCashback fill each page from the entry's
 * fields. Closing the popup notifies an optional DismissListener.
 */
package com.iss.yimi.view;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 招聘信息弹窗管理
 */
public class ZhaopinPopupManager implements Zhaopin2LinearView.Zhaopin2LabelClickListener {

    /**
     * The owning activity, used for inflation, screen metrics and the audition-id callbacks.
     */
    private WorkDetailActivityV6 activity = null;
    private PopupWindow popupWindow = null;
    private ZhaopinViewPager viewPager = null;
    private PagerAdapter adapter;
    /**
     * Job entries shared by show, the adapter and getPageTitle; an entry's array index is both its
     * label position and its page index.
     */
    private JSONArray data;

    private DismissListener dismissListener = null;

    public ZhaopinPopupManager(WorkDetailActivityV6 activity) {
        this.activity = activity;
    }

    /**
     * Only stores the array; nothing on screen changes until the next show call.
     */
    public void setData(JSONArray data) {
        this.data = data;
    }

    public void show(View anchor, JSONObject selectedJob) {
        View rootView = LayoutInflater.from(activity).inflate(R.layout.v6_popup_zhapin, null);
        // The OK button closes the popup and clears the activity's selected audition id.
        rootView.findViewById(R.id.dialog_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.setmAud_id(null);
            }
        });
        //招聘信息切换
        viewPager = (ZhaopinViewPager) rootView.findViewById(R.id.pop_view_pager);
        viewPager.setScrollable(false);
        //get screen size
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        //set max height
        rootView.findViewById(R.id.pop_job_container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dm.heightPixels / 2));
        // The adapter builds every page in its constructor, so data must already be set at this
        // point.
        adapter = new JobPagerAdapter();
        viewPager.setAdapter(adapter);
        //label切换
        Zhaopin2LinearView zhaopin2LinearView = (Zhaopin2LinearView) rootView.findViewById(R.id.pop_works_zhaopin_label);
        // The label row width is the screen width less 62 one_dp units; for example, a 1080-pixel
        // screen with a one_dp of 3.0 gives 1080 - 186 = 894 pixels.
        zhaopin2LinearView.setMwidth((int) (dm.widthPixels - 62 * activity.getResources().getDimension(R.dimen.one_dp)));
        zhaopin2LinearView.setTextSize(14f);
        zhaopin2LinearView.setPadding(30);
        // Label clicks come back to this manager through onLabelClick.
        zhaopin2LinearView.setOnClickListener(this);
        if (data != null) {
            List<Zhaopin2LinearView.LabelItem2> labelItem2s = new ArrayList<Zhaopin2LinearView.LabelItem2>();
            // The position is the array index even when null entries are skipped, so each label's
            // position matches its pager page, because JobPagerAdapter creates a page for every
            // index.
            for (int i = 0; i < data.length(); i++) {
                Zhaopin2LinearView.LabelItem2 labelItem2 =
                        new Zhaopin2LinearView.LabelItem2();
                labelItem2.setPosition(i);
                JSONObject item = data.optJSONObject(i);
                if (item!=null){
                    // An entry whose audition_id equals selectedJob's is marked selected, and so
                    // is every entry sharing that id. With no selectedJob only index 0 is
                    // selected, and if index 0 is null, no label starts selected.
                    if (selectedJob!=null && selectedJob.optString("audition_id").equals(item.optString("audition_id"))){
                        labelItem2.setSelected(true);
                    } else if (i == 0 && selectedJob==null){
                        labelItem2.setSelected(true);
                    }
                    labelItem2.setSource(item);
                    labelItem2.setValue(item.optString("dispatch_nick"));
                    labelItem2s.add(labelItem2);
                }
            }
            zhaopin2LinearView.setDataArray(labelItem2s);
        }
        // A popup left from an earlier show is closed before the reference is replaced; closing it
        // also fires the DismissListener.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // dp1
        float one_dp = activity.getResources().getDimension(R.dimen.one_dp);
        // The popup height leaves 62 one_dp units plus one pixel uncovered; for example, with a
        // one_dp of 3.0 on a 1920-pixel screen, d is 187 and the height is 1733.
        int d = (int)(62 * one_dp + 1);
        popupWindow = new PopupWindow(rootView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                dm.heightPixels - d,
                true);
        popupWindow.setContentView(rootView);
        popupWindow.setAnimationStyle(R.style.popup_menu_anim);

        // Runs for every closing path, whether the OK button, dismiss() or replacement by a later
        // show.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener!=null){
                    dismissListener.onPopupDismissed();
                }
            }
        });

        anchor.getLocationOnScreen(new int[2]);

        // The focusable flag passed as true to the constructor is turned off here, and update()
        // applies the changed flags before the popup is shown.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        int offset = (int)(0 - 62 * one_dp - 1 - dm.heightPixels);
        // The popup is placed at the top-left of the anchor's window, not relative to the anchor
        // itself; the anchor only supplies the window.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);

        //fetch data
        if (data!=null && data.length() > 0){
            for (int i=0;i<data.length();i++){
                JSONObject item = data.optJSONObject(i);
                if (item != null && (selectedJob==null || selectedJob.optString("audition_id").equals(item.optString("audition_id")))){
                    activity.submitDataWithAud_id(item.optString("audition_id"));
                    break;
                }
            }
        }
    }

    /**
     * False when show has never run, as well as after the popup closes.
     */
    public boolean isShowing(){
        return popupWindow!=null && popupWindow.isShowing();
    }

    /**
     * Does nothing when the popup was never shown or is already closed.
     */
    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setIOnDismissListener(DismissListener dismissListener){
        this.dismissListener = dismissListener;
    }

    @Override
    public void onLabelClick(View v, Zhaopin2LinearView.LabelItem2 labelItem) {
        JSONObject item = (JSONObject) labelItem.getSource();
        if (item != null) {
            viewPager.setCurrentItem(labelItem.getPosition());
            viewPager.requestLayout();
            activity.submitDataWithAud_id(item.optString("audition_id"));
        }
    }

    /**
     * Builds one pager page from a job entry; each optional row is shown only when its key yields
     * non-empty text, so an empty JSONObject produces a page with most rows hidden.
     */
    private View createItemView(JSONObject data) {
        View view = LayoutInflater.from(activity).inflate(R.layout.v600_work_detail_activity_part8, null);
        ZhaopinLinearView zhaopinLinearView = (ZhaopinLinearView) view.findViewById(R.id.works_zhaopin_label);
        JSONArray labels = data.optJSONArray("dispatch_tag");
        List<String> list = new ArrayList<String>();
        // Tags that are null or have empty content are dropped; the tag row is hidden when none
        // remain, including when dispatch_tag is absent.
        if (labels != null && labels.length() > 0) {
            int r = labels.length();
            for (int i = 0; i < r; i++) {
                JSONObject labelItem = labels.optJSONObject(i);
                if (labelItem != null) {
                    String value = labelItem.optString("content");
                    if (!StringUtils.isEmptyString(value)) {
                        list.add(value);
                    }
                }
            }
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            zhaopinLinearView.setMwidth((int) (dm.widthPixels - 62 * activity.getResources().getDimension(R.dimen.one_dp)));
            zhaopinLinearView.setData(list.toArray(new String[list.size()]));
        }
        zhaopinLinearView.setVisibility(list != null && list.size() > 0 ? View.VISIBLE : View.GONE);
        zhaopinLinearView.setVisibility(list != null && list.size() > 0 ? View.VISIBLE : View.GONE);
        // The audition value fills the time row, and the row is hidden when it is missing or
        // empty.
        String work_time = data.optString("audition");
        // 时间显示
        if (!StringUtils.isEmptyString(work_time)) {
            view.findViewById(R.id.tr_zhaopin_time_con).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.works_info_time)).setText(work_time);
        } else {
            view.findViewById(R.id.tr_zhaopin_time_con).setVisibility(View.GONE);
        }
        // 奖励信息显示
        bindCashback(data, view);
        view.findViewById(R.id.tr_zhaopin_yj_fan_con).setVisibility(View.GONE);
        view.findViewById(R.id.tb_yj_fanli_info).setVisibility(View.GONE);
        // 收费显示
        if (data.optInt("is_charge") == 1) {
            String female = data.optString("female_charge");
            String male = data.optString("male_charge");
            if (!StringUtils.isEmptyString(female)) {
                female = "女交" + female + "元";
            }
            if (!StringUtils.isEmptyString(male)) {
                male = "男交" + male + "元";
            }
            if (StringUtils.isEmptyString(male)) {
                male = female;
            } else if (!StringUtils.isEmptyString(female)) {
                male += "    " + female;
            }
            if (!StringUtils.isEmptyString(male)) {
                view.findViewById(R.id.tr_zhaopin_jiao_con).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.works_info_jiao)).setText(male);
            } else {
                view.findViewById(R.id.tr_zhaopin_jiao_con).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.tr_works_info_charge_description).setVisibility(View.GONE);
            view.findViewById(R.id.tr_zhaopin_jiao_con).setVisibility(View.GONE);
        }

        // The charge description row is hidden whatever is_charge holds, as are the more-jobs
        // link, its separator and the reward title below.
        view.findViewById(R.id.tr_works_info_charge_description).setVisibility(View.GONE);
        View moreZhaopin = view.findViewById(R.id.more_zhaopin);
        moreZhaopin.setVisibility(View.GONE);
        view.findViewById(R.id.more_zhaopin_sep).setVisibility(View.GONE);
        view.findViewById(R.id.tb_fanli_info_title).setVisibility(View.GONE);

        // A non-blank preborrow_desc sets one phrase, and a non-empty cashback_advance array puts
        // a second phrase in front of it, separated by eight spaces. If neither is present, the
        // perk row hides.
        String zhouxian = data.optString("preborrow_desc", "");
        JSONArray tihuangjili = data.optJSONArray("cashback_advance");
        String fulistr = "";
        if (!StringUtils.isBlank(zhouxian)) {
            fulistr = "可申请周薪";
        }
        if (tihuangjili != null && tihuangjili.length() > 0) {
            fulistr = "可申请提前奖励" + "        " + fulistr;
        }

        if (!StringUtils.isBlank(fulistr)) {
            ((TextView) view.findViewById(R.id.tr_zhaopin_zhouxin_con2)).setText(fulistr);
            view.findViewById(R.id.tr_zhaopin_zhouxin_con2).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tr_zhaopin_zhouxin_con2).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Only when cashback_display is 1 are the reward row, the reward table and the free-perk list
     * filled. Any other value, including a missing key, which optInt reads as 0, hides all three.
     */
    private void bindCashback(JSONObject data, View view) {
        if (data.optInt("cashback_display") == 1) {
            // The reward amounts combine like the charges: male part, four spaces, female part,
            // with one part shown alone when the other is empty.
            String female = data.optString("cashback_female");
            String male = data.optString("cashback_male");
            if (!StringUtils.isEmptyString(female)) {
                female = "女奖" + female + "元";
            }
            if (!StringUtils.isEmptyString(male)) {
                male = "男奖" + male + "元";
            }
            if (StringUtils.isEmptyString(male)) {
                male = female;
            } else if (!StringUtils.isEmptyString(female)) {
                male += "    " + female;
            }
            if (!StringUtils.isEmptyString(male)) {
                view.findViewById(R.id.tr_zhaopin_fan_con).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.works_info_fan)).setText(male);
            } else {
                view.findViewById(R.id.tr_zhaopin_fan_con).setVisibility(View.GONE);
            }
            // 福利信息显示
            JSONArray huangjili = data.optJSONArray("cashback_detail");
            JSONArray mianfeifuli = data.optJSONArray("cashback_other");
            TableLayout fanliinfo = (TableLayout) view.findViewById(R.id.tb_fanli_info);
            // The table's first child is kept, and every row after it is removed before new rows
            // are added, so binding the same view twice does not duplicate rows.
            int maxfanli = fanliinfo.getChildCount();
            if (maxfanli > 1) {
                fanliinfo.removeViews(1, maxfanli - 1);
            }
            LinearLayout mianfeifuliinfo = (LinearLayout) view.findViewById(R.id.tb_mianfeifanli_info);
            mianfeifuliinfo.removeAllViews();
            int rownum = 1;
            // A missing or empty cashback_detail hides the whole reward table.
            if (huangjili == null || huangjili.length() == 0) {
                fanliinfo.setVisibility(View.GONE);
            } else if (huangjili != null) {
                // 福利信息显示
                TableRow fulititle = (TableRow) fanliinfo.findViewById(R.id.tr_works_info_fanli);
                // 工作福利
                String n3 = data.optString("cashback_male", "0");
                if (StringUtils.isBlank(n3)) {
                    n3 = "0";
                }
                String n4 = data.optString("cashback_female", "0");
                if (StringUtils.isBlank(n4)) {
                    n4 = "0";
                }
                if ("0".equals(n4)) {
                    ((TextView) fulititle.findViewById(R.id.tr_works_info_fanli_female)).setVisibility(View.GONE);
                }

                if ("0".equals(n3)) {
                    ((TextView) fulititle.findViewById(R.id.tr_works_info_fanli_male)).setVisibility(View.GONE);
                }
                for (int i = 0; i < huangjili.length(); i++) {
                    JSONObject fuli = huangjili.optJSONObject(i);
                    if (fuli == null) {
                        continue;
                    }
                    String fulititlestr = fuli.optString("name");
                    String n1str = fuli.optString("male", "0");
                    String n2str = fuli.optString("female", "0");
                    // Rows without a name, or with both amounts empty, are skipped. An amount
                    // missing from the entry defaults to 0 and so still produces a row.
                    if (StringUtils.isEmptyString(fulititlestr)
                            || (StringUtils.isEmptyString(n1str)
                            && StringUtils.isEmptyString(n2str))) {
                        continue;
                    }
                    // Each row is inflated from a template and removed from that template's parent
                    // first, because a view that already has a parent cannot be added to the
                    // table.
                    View listitem = LayoutInflater.from(activity).inflate(R.layout.v4_works_info_fragment, null);
                    TableRow huangjing = (TableRow) listitem.findViewById(R.id.tr_works_info_fanli_content);
                    ((ViewGroup) huangjing.getParent()).removeView(huangjing);
                    ((TextView) huangjing.findViewById(R.id.tr_fanli_info_1))
                            .setText(fulititlestr);
                    ((TextView) huangjing.findViewById(R.id.tr_fanli_info_3))
                            .setText(n1str + "元");
                    ((TextView) huangjing.findViewById(R.id.tr_fanli_info_4))
                            .setText(n2str + "元");
                    if ("0".equals(n3)) {
                        ((TextView) huangjing.findViewById(R.id.tr_fanli_info_3))
                                .setVisibility(View.GONE);
                    }
                    if ("0".equals(n4)) {
                        ((TextView) huangjing.findViewById(R.id.tr_fanli_info_4))
                                .setVisibility(View.GONE);
                    }
                    // rownum starts at 1, so the rows follow the kept first child in array order.
                    fanliinfo.addView(huangjing, rownum++);
                }
            }

            if (mianfeifuli == null || mianfeifuli.length() == 0) {
                mianfeifuliinfo.setVisibility(View.GONE);
            } else if (mianfeifuli != null) {
                // The list was emptied above, so insertion restarts at index 0; entries with empty
                // names are skipped without using up an index.
                rownum = 0;
                for (int i = 0; i < mianfeifuli.length(); i++) {
                    JSONObject fuli = mianfeifuli.optJSONObject(i);
                    if (fuli == null) {
                        continue;
                    }
                    View listitem = LayoutInflater.from(activity).inflate(R.layout.v4_works_info_fragment, null);

                    TextView mianfeifuli1 = (TextView) listitem.findViewById(R.id.tr_mianfeifanli_info_1);
                    String mianfeifulistr = fuli.optString("name");
                    if (StringUtils.isEmptyString(mianfeifulistr)) {
                        continue;
                    }
                    mianfeifuli1.setText(mianfeifulistr);
                    ((ViewGroup) mianfeifuli1.getParent()).removeView(mianfeifuli1);
                    // The text view is detached from its template parent before being added, for
                    // the same reason as the table rows.
                    mianfeifuliinfo.addView(mianfeifuli1, rownum++);
                }
            }

        } else {
            view.findViewById(R.id.tr_zhaopin_fan_con).setVisibility(View.GONE);
            view.findViewById(R.id.tb_fanli_info).setVisibility(View.GONE);
            view.findViewById(R.id.tb_mianfeifanli_info).setVisibility(View.GONE);
        }
    }

    /**
     * A PopupWindow that resets its height before a drop-down is shown: to the space between the
     * bottom of the anchor's visible rectangle and the bottom of the screen. For example, an
     * anchor ending at 600 on a 1920-pixel screen gives 1320. The one-argument form does this only
     * on API level 24; the offset form does it on 24 and later.
     */
    public static class SdkFixPopupWindow extends PopupWindow {
        public SdkFixPopupWindow(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
        }

        @Override
        public void showAsDropDown(View anchor) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                Rect visibleFrame = new Rect();

                anchor.getGlobalVisibleRect(visibleFrame);

                int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;

                setHeight(height);

            }

            super.showAsDropDown(anchor);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Rect visibleFrame = new Rect();

                anchor.getGlobalVisibleRect(visibleFrame);

                int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;

                setHeight(height);
            }
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * Callback fired each time the popup closes, whatever closed it.
     */
    public interface DismissListener{
        void onPopupDismissed();
    }

    /**
     * Creates every page eagerly from data, so instantiateItem and destroyItem only attach and
     * detach cached views and a page keeps its content across page changes. It also exposes the
     * current page to the activity through getPrimaryItem.
     */
    private class JobPagerAdapter extends PagerAdapter implements WorkDetailActivityV6.PrimaryItemHolder {

        List<View> views = new ArrayList<View>();

        private Object primaryItem = null;

        JobPagerAdapter() {
            if (data!=null && data.length() > 0){
                for (int i=0;i<data.length();i++){
                    JSONObject item = data.optJSONObject(i);
                    // A null entry gets an empty object, so every index still has a page and page
                    // positions stay aligned with label positions.
                    views.add(createItemView(item != null ? item : new JSONObject()));
                }
            }
        }

        @Override
        public Object getPrimaryItem() {
            return primaryItem;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            android.support.v4.app.Fragment fragment = null;

            if (object instanceof android.support.v4.app.Fragment) {
                fragment = (android.support.v4.app.Fragment) object;
                if (fragment != primaryItem) {
                    if ((android.support.v4.app.Fragment) primaryItem != null) {
                        ((android.support.v4.app.Fragment) primaryItem).setMenuVisibility(false);
                        ((android.support.v4.app.Fragment) primaryItem).setUserVisibleHint(false);
                    }
                    if (fragment != null) {
                        fragment.setMenuVisibility(true);
                        fragment.setUserVisibleHint(true);
                    }
                    primaryItem = fragment;
                }
            } else {
                primaryItem = object;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null when position is past the end of data.
            return data!=null && data.length() > position ? data.optJSONObject(position).optString("dispatch_nick") : null;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are the views themselves, so identity comparison is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            // The tag records the page's position on its view.
            views.get(position).setTag(position);
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is looked up by position rather than taken from object; both refer to the
            // same cached view.
            container.removeView(views.get(position));
        }
    }
}
