/*
 * Fills WorkItem job rows with the qiye nick and an optional charge icon, the job name, a
 * formatted salary, welfare icons loaded through ImageLoader, and a location label whose width
 * matches the measured salary text. The interview-time labels are shown only through their text
 * color, green when active and gray for the 已过期 marker, with no icons loaded for them. The
 * lastInterviewPosition field remembers, across getView calls, the furthest row bound with an
 * active time; the row directly after it shows the top spacer, and resetPosition sets the field
 * back to -1.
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

public class WorkKuaiLiteAdapter extends ArrayAdapter<WorkItem> {

    private LinearLayout.LayoutParams welfareParams = null;
    /**
     * Holds -1 or the position of the furthest row seen with an active interview time; because it
     * persists between binds, the spacer result depends on the order of getView calls.
     */
    private int lastInterviewPosition = -1;

    public WorkKuaiLiteAdapter(Context context, ArrayList<WorkItem> arrayList) {
        super(context, 0, arrayList);
    }

    /**
     * Clears the remembered row so a fresh binding pass does not place a spacer based on earlier
     * rows.
     */
    public void resetPosition() {
        lastInterviewPosition = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtils.e("WorkKuaiAdapterV4", "getView position:" + position);
        WorkKuaiLiteViewHolder viewHolder;
        // Inflating with a null parent drops the XML root's layout params, so MATCH_PARENT list
        // params are set by hand before the holder is cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_work_kuai_item, null);
            viewHolder = new WorkKuaiLiteViewHolder();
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

            convertView.setLayoutParams(new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WorkKuaiLiteViewHolder) convertView.getTag();
        }

        // A recycled row may still show spacers from its last position, so both are hidden before
        // the tracking logic decides on the top one.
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
            // The drawable is given its minimum size as bounds because setCompoundDrawables uses
            // them as is; non-charging items clear the icon instead.
            Drawable sres = getContext().getResources().getDrawable(R.drawable.youyuan);
            sres.setBounds(0, 0, sres.getMinimumWidth(), sres.getMinimumHeight());
            viewHolder.jobName.setCompoundDrawables(null, null, sres, null);
        }else{
            viewHolder.jobName.setCompoundDrawables(null, null, null, null);
        }

        ArrayList<Welfare> wels = job.getWels();
        int welfareSize = wels.size();

        // Removing the old icons first keeps recycled rows from showing a previous item's welfare
        // images alongside the new ones.
        viewHolder.welfareContainer.removeAllViews();
        for (int i = 0; i < welfareSize; i++) {
            // Built lazily once from resources, this single params object is reused for all icons:
            // square, with a one-dp margin on each side.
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

        // Becomes 1 only if one of the two interview times is non-empty and not the 已过期 marker.
        int newHasStateTimeType = -1;
        Rect salaryRect = new Rect();
        // The measured width of the formatted salary, for example 80 pixels, becomes the fixed
        // width of the location view with wrap-content height.
        String salaryString = viewHolder.jobPay.getText().toString();
        viewHolder.jobPay.getPaint().getTextBounds(salaryString, 0, salaryString.length(), salaryRect);
        int textWidth = salaryRect.width();
        LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

        viewHolder.jobDistance.setLayoutParams(dParams);
        viewHolder.jobDistance.setText(FormatDataUtils.joinNameParts(job.getCity(),
                job.getDistrict()));

        // A null or empty time hides the label. The marker value shows in gray, using time 3 as
        // its text when non-empty; any other value is shown in green and counts as an active time.
        if (job.getAuditionTime1() != null && !job.getAuditionTime1().equals("")) {
            viewHolder.interview1.setVisibility(View.VISIBLE);
            if (job.getAuditionTime1().equals("已过期")) {
                if (job.getAuditionTime3() != null && !job.getAuditionTime3().equals("")) {
                    viewHolder.interview1.setText(job.getAuditionTime3());
                } else {
                    viewHolder.interview1.setText(job.getAuditionTime1());
                }
                ColorStateList colorGray = getContext().getResources().getColorStateList(
                        R.color.v4_gray_invalid);
                viewHolder.interview1.setTextColor(colorGray);
            } else {
                newHasStateTimeType = 1;
                viewHolder.interview1.setText(job.getAuditionTime1());
                ColorStateList colorgreen = getContext().getResources().getColorStateList(
                        R.color.v3_green);
                viewHolder.interview1.setTextColor(colorgreen);
            }
        } else {
            viewHolder.interview1.setVisibility(View.GONE);
        }

        // The same rules apply to the second label, with time 4 as its fallback.
        if (job.getAuditionTime2() != null && !job.getAuditionTime2().equals("")) {
            viewHolder.interview2.setVisibility(View.VISIBLE);
            viewHolder.interview2.setText(job.getAuditionTime2());
            if (job.getAuditionTime2().equals("已过期")) {
                if (job.getAuditionTime4() != null && !job.getAuditionTime4().equals("")) {
                    viewHolder.interview2.setText(job.getAuditionTime4());
                } else {
                    viewHolder.interview2.setText(job.getAuditionTime2());
                }
                ColorStateList colorGray = getContext().getResources().getColorStateList(
                        R.color.v4_gray_invalid);
                viewHolder.interview2.setTextColor(colorGray);

            } else {
                newHasStateTimeType = 1;
                viewHolder.interview2.setText(job.getAuditionTime2());
                ColorStateList colorgreen = getContext().getResources().getColorStateList(
                        R.color.v3_green);
                viewHolder.interview2.setTextColor(colorgreen);
            }
        } else {
            viewHolder.interview2.setVisibility(View.GONE);
        }
        // The divider is shown only when both labels are visible.
        if (viewHolder.interview1.getVisibility() == View.GONE
                || viewHolder.interview2.getVisibility() == View.GONE) {
            viewHolder.interviewLine.setVisibility(View.GONE);
        } else {
            viewHolder.interviewLine.setVisibility(View.VISIBLE);
        }

        // The tracked position moves forward past rows with an active time. A row without one,
        // above it, resets it to -1.
        if (newHasStateTimeType == 1 && lastInterviewPosition < position) {
            lastInterviewPosition = position;
        } else if (newHasStateTimeType == -1 && lastInterviewPosition > position) {
            lastInterviewPosition = -1;
        }

        // For example, with row 7 tracked, binding row 8 shows the top spacer because 8 - 7 is 1;
        // row 9 shows none, and the tracked row itself never shows one.
        if (lastInterviewPosition != -1 && lastInterviewPosition != position) {
            if (position - lastInterviewPosition == 1) {
                viewHolder.intervalTop.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private class WorkKuaiLiteViewHolder {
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
