/*
 * Binds WorkItem entries to job rows in a list, reusing each inflated row through a holder kept in
 * its tag. Each bind fills in the qiye nick with an optional charge icon, the job name, a
 * formatted salary, welfare icons loaded through ImageLoader, and a city and district label sized
 * to the salary text's width. Up to two interview-time labels are shown in green when active or in
 * gray for the 已过期 (expired) marker. The lastInterviewPosition field carries state between getView
 * calls so that a spacer appears above the row right after the latest row with an active time, and
 * resetPosition clears that state.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.model.Job;
import com.iss.yimi.model.Welfare;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.LogUtils;

import java.util.ArrayList;

public class WorkKuaiAdapter extends ArrayAdapter<WorkItem> {

    private LinearLayout.LayoutParams welfareParams = null;
    /**
     * Position of the furthest row bound so far that has an active interview time, or -1; it lives
     * across getView calls, so its value depends on the order in which the list requests rows.
     */
    private int lastInterviewPosition = -1;

    public WorkKuaiAdapter(Context context, ArrayList<WorkItem> arrayList) {
        super(context, 0, arrayList);
    }

    /**
     * Returns the tracking to its initial state, so the next binding pass starts with no
     * remembered interview row.
     */
    public void resetPosition() {
        lastInterviewPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.e("WorkKuaiAdapterV4", "getView position:" + position);
        WorkKuaiViewHolder viewHolder;
        // The layout is inflated without a parent, so its root gets no layout params from the XML;
        // AbsListView.LayoutParams with MATCH_PARENT are set explicitly before the holder is
        // cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_work_kuai_item, null);
            viewHolder = new WorkKuaiViewHolder();
            viewHolder.intervalTop = (LinearLayout) convertView.findViewById(R.id.interval1);
            viewHolder.jobName = (TextView) convertView.findViewById(R.id.hot_job_name);
            viewHolder.jobPay = (TextView) convertView.findViewById(R.id.hot_job_pay);
            viewHolder.jobCompany = (TextView) convertView.findViewById(R.id.hot_job_company);
            viewHolder.welfareContainer = (LinearLayout) convertView.findViewById(R.id.hot_job_fuli);
            viewHolder.jobDistance = (TextView) convertView.findViewById(R.id.hot_job_distance);
            viewHolder.interview1 = (TextView) convertView.findViewById(R.id.interview1);
            viewHolder.interviewLine = convertView.findViewById(R.id.interview_line);
            viewHolder.interview2 = (TextView) convertView.findViewById(R.id.interview2);
            viewHolder.intervalBottom = (LinearLayout) convertView.findViewById(R.id.interval2);

            convertView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WorkKuaiViewHolder) convertView.getTag();
        }

        // Both spacers start hidden on every bind because a recycled row keeps the visibility it
        // had at its previous position; only the top spacer may be shown again further down.
        viewHolder.intervalTop.setVisibility(View.GONE);
        viewHolder.intervalBottom.setVisibility(View.GONE);

        WorkItem workItem = getItem(position);
        Job job = workItem.getJob();
        viewHolder.jobCompany.setText(job.getJob_name());
        String salary = job.getSalary();
        viewHolder.jobPay.setText(getContext().getResources()
                .getString(R.string.v3_salary_yuan_placeholder, salary));
        viewHolder.jobName.setText(workItem.getQiye_nick());
        //有无佣金
        if ("1".equals(job.getIs_charge())){
            // The bounds are set to the drawable's minimum size because setCompoundDrawables
            // relies on existing bounds; the else branch clears an icon left over from a previous
            // charging item.
            Drawable sres = getContext().getResources().getDrawable(R.drawable.youyuan);
            sres.setBounds(0, 0, sres.getMinimumWidth(), sres.getMinimumHeight());
            viewHolder.jobName.setCompoundDrawables(null, null, sres, null);
        }else{
            viewHolder.jobName.setCompoundDrawables(null, null, null, null);
        }

        ArrayList<Welfare> wels = job.getWels();
        int welfareSize = wels.size();

        // Clearing first stops a recycled row from collecting the previous item's icons; an empty
        // welfare list leaves the container empty.
        viewHolder.welfareContainer.removeAllViews();
        for (int i = 0; i < welfareSize; i++) {
            // The params are built once from dimension resources and then shared by every icon in
            // every row, giving square icons with a one-dp margin on each side.
            if (welfareParams == null) {
                welfareParams = new LinearLayout.LayoutParams(
                        getContext().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height),
                        getContext().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height));
                welfareParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
                welfareParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
            }
            ImageView welfareIcon = new ImageView(getContext());
            welfareIcon.setAdjustViewBounds(true);
            welfareIcon.setLayoutParams(welfareParams);
            welfareIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ImageLoader.getInstance().displayImage(getContext(), welfareIcon, wels.get(i).getWef_img());
            viewHolder.welfareContainer.addView(welfareIcon);
        }

        // Stays -1 unless either interview time is non-empty and differs from the 已过期 marker; in
        // that case it becomes 1 and feeds the position tracking below.
        int newHasStateTimeType = -1;
        Rect salaryRect = new Rect();
        // The text is read back after setText, so the measurement covers the fully formatted
        // salary string. For example, if that string renders 80 pixels wide, the location view
        // below is fixed at 80 pixels with wrap-content height.
        String salaryString = viewHolder.jobPay.getText().toString();
        viewHolder.jobPay.getPaint().getTextBounds(salaryString, 0, salaryString.length(), salaryRect);
        int textWidth = salaryRect.width();
        LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        viewHolder.jobDistance.setLayoutParams(dParams);
        viewHolder.jobDistance.setText(FormatDataUtils.joinNameParts(job.getCity(),
                job.getDistrict()));

        // A null or empty first time hides the label. The 已过期 marker shows time 3 when present,
        // otherwise the marker itself, in gray; any other value is shown in green and marks the
        // row as having an active time.
        if (job.getAuditionTime1() != null && !job.getAuditionTime1().equals("")) {
            viewHolder.interview1.setVisibility(View.VISIBLE);
            if (job.getAuditionTime1().equals("已过期")) {
                if (job.getAuditionTime3() != null && !job.getAuditionTime3().equals("")) {
                    viewHolder.interview1.setText(job.getAuditionTime3());
                } else {
                    viewHolder.interview1.setText(job.getAuditionTime1());
                }
                Drawable daodianRes = getContext().getResources().getDrawable(R.drawable.v4_ic_autime_dead);
                daodianRes.setBounds(0, 0, daodianRes.getMinimumWidth(), daodianRes.getMinimumHeight());
                ColorStateList colorGray = getContext().getResources().getColorStateList(
                        R.color.v4_gray_invalid);
                viewHolder.interview1.setTextColor(colorGray);
            } else {
                newHasStateTimeType = 1;
                viewHolder.interview1.setText(job.getAuditionTime1());
                Drawable daodianRes = getContext().getResources().getDrawable(R.drawable.v4_ic_autime);
                daodianRes.setBounds(0, 0, daodianRes.getMinimumWidth(), daodianRes.getMinimumHeight());
                ColorStateList colorgreen = getContext().getResources().getColorStateList(
                        R.color.v3_green);
                viewHolder.interview1.setTextColor(colorgreen);
            }
        } else {
            viewHolder.interview1.setVisibility(View.GONE);
        }

        // The second label follows the same rules, with time 4 as the fallback for the marker.
        if (job.getAuditionTime2() != null && !job.getAuditionTime2().equals("")) {
            viewHolder.interview2.setVisibility(View.VISIBLE);
            viewHolder.interview2.setText(job.getAuditionTime2());
            if (job.getAuditionTime2().equals("已过期")) {
                if (job.getAuditionTime4() != null && !job.getAuditionTime4().equals("")) {
                    viewHolder.interview2.setText(job.getAuditionTime4());
                } else {
                    viewHolder.interview2.setText(job.getAuditionTime2());
                }
                Drawable daodianRes = getContext().getResources().getDrawable(R.drawable.v4_ic_autime_dead);
                daodianRes.setBounds(0, 0, daodianRes.getMinimumWidth(), daodianRes.getMinimumHeight());
                ColorStateList colorGray = getContext().getResources().getColorStateList(
                        R.color.v4_gray_invalid);
                viewHolder.interview2.setTextColor(colorGray);

            } else {
                newHasStateTimeType = 1;
                viewHolder.interview2.setText(job.getAuditionTime2());
                Drawable daodianRes = getContext().getResources().getDrawable(R.drawable.v4_ic_autime);
                daodianRes.setBounds(0, 0, daodianRes.getMinimumWidth(), daodianRes.getMinimumHeight());
                ColorStateList colorgreen = getContext().getResources().getColorStateList(
                        R.color.v3_green);
                viewHolder.interview2.setTextColor(colorgreen);
            }
        } else {
            viewHolder.interview2.setVisibility(View.GONE);
        }
        // The divider between the two labels appears only when both are visible.
        if (viewHolder.interview1.getVisibility() == View.GONE
                || viewHolder.interview2.getVisibility() == View.GONE) {
            viewHolder.interviewLine.setVisibility(View.GONE);
        } else {
            viewHolder.interviewLine.setVisibility(View.VISIBLE);
        }

        // Moving forward onto a row with an active time advances the tracked position. A row
        // without one, below the tracked position, resets it to -1.
        if (newHasStateTimeType == 1 && lastInterviewPosition < position) {
            lastInterviewPosition = position;
        } else if (newHasStateTimeType == -1 && lastInterviewPosition > position) {
            lastInterviewPosition = -1;
        }

        // Worked example: once row 3 is bound with an active time, the tracked position is 3.
        // Binding row 4 then shows the top spacer because 4 - 3 is 1, while row 5 shows none.
        // Scrolling back to a row 2 that has no active time resets the tracking to -1.
        if (lastInterviewPosition != -1 && lastInterviewPosition != position) {
            if (position - lastInterviewPosition == 1) {
                viewHolder.intervalTop.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Views looked up once per inflated row and handed back through the tag when the row is
     * recycled.
     */
    private class WorkKuaiViewHolder {
        LinearLayout intervalTop;
        TextView jobName;
        TextView jobPay;
        TextView jobCompany;
        LinearLayout welfareContainer;
        TextView jobDistance;
        TextView interview1;
        TextView interview2;
        View interviewLine;
        LinearLayout intervalBottom;
    }
}
