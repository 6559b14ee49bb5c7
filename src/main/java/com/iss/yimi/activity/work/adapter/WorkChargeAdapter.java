/*
 * Binds WorkItem rows into the same item layout as the cashback list. Here the two labels are
 * filled from the male and female charge content, and only for jobs flagged as charged. Each bind
 * fills in the job name, salary, Qiye_nick, badge, welfare icons and location. The labels start
 * hidden and are switched on per gender only when the job is charged and its text is non-empty.
 * Welfare icons are rebuilt on every bind and share one lazily created layout params object.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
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
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;

public class WorkChargeAdapter extends ArrayAdapter<WorkItem> {

    /**
     * This is built for the first icon and reused for all later icons across rows, since its sizes
     * come from dimension resources and do not vary per row.
     */
    private LinearLayout.LayoutParams welfareParams = null;

    public WorkChargeAdapter(Context context,
                               ArrayList<WorkItem> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Writes the bind position through LogUtils on every getView call.
        LogUtils.e("WorkChargeAdapterV4", "getView position:" + position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_work_entry_cashback_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.hot_job_name);
            holder.payView = (TextView) convertView.findViewById(R.id.hot_job_pay);
            holder.companyView = (TextView) convertView.findViewById(R.id.hot_job_company);
            holder.welfareLayout = (LinearLayout) convertView.findViewById(R.id.hot_job_fuli);
            holder.distanceView = (TextView) convertView.findViewById(R.id.hot_job_distance);
            holder.cashback1View = (TextView) convertView.findViewById(R.id.cashback1);
            holder.cashback2View = (TextView) convertView.findViewById(R.id.cashback2);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both labels are hidden first because they are only ever made visible below. Skipping
        // this would let a recycled row show the previous job's charge text.
        holder.cashback1View.setVisibility(View.GONE);
        holder.cashback2View.setVisibility(View.GONE);
        WorkItem item = getItem(position);
        Job job = item.getJob();
        // The hot_job_company view gets the job name, and the hot_job_name view gets the item's
        // Qiye_nick value.
        holder.companyView.setText(job.getJob_name());
        holder.payView.setText(getContext().getResources().getString(R.string.v3_salary_yuan_placeholder, job.getSalary()));
        holder.nameView.setText(item.getQiye_nick());
        // Only "1" marks a charged job. For any other value, including null, both labels stay
        // hidden from the reset above and only the badge is cleared.
        if ("1".equals(job.getIs_charge())) {
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.youyuan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(null, null, drawable, null);
            String male_charge_content = job.getMale_charge_content();
            // Each label is decided on its own, so a charged job with only female content shows
            // just cashback2View.
            if (!StringUtils.isEmptyString(male_charge_content)) {
                holder.cashback1View.setVisibility(View.VISIBLE);
                holder.cashback1View.setText(job.getMale_charge_content());
                Drawable male = getContext().getResources().getDrawable(R.drawable.v4_3_0_work_charge_male);
                male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
                holder.cashback1View.setCompoundDrawables(male, null, null, null);
                holder.cashback1View.setBackgroundResource(R.drawable.v4_work_interview_bg);
            }
            String female_charge_content = job.getFemale_charge_content();
            if (!StringUtils.isEmptyString(female_charge_content)) {
                holder.cashback2View.setVisibility(View.VISIBLE);
                holder.cashback2View.setText(job.getFemale_charge_content());
                Drawable female = getContext().getResources().getDrawable(R.drawable.v4_3_0_work_charge_female);
                female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
                holder.cashback2View.setCompoundDrawables(female, null, null, null);
                holder.cashback2View.setBackgroundResource(R.drawable.v4_work_interview_bg);
            }
        } else {
            // Clears the badge that a charged job may have left on a recycled row.
            holder.nameView.setCompoundDrawables(null, null, null, null);
        }
        ArrayList<Welfare> welfares = job.getWels();
        int welfareCount = welfares.size();
        // Previous icons are removed before adding new ones, so a job with 2 welfares shows
        // exactly 2 icons even if the recycled row held 5.
        holder.welfareLayout.removeAllViews();
        for (int i = 0; i < welfareCount; i++) {

            if (welfareParams == null) {
                welfareParams = new LinearLayout.LayoutParams(
                        getContext().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height),
                        getContext().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height));
                welfareParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
                welfareParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
            }
            ImageView imageView = new ImageView(getContext());
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(welfareParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Each icon is handed to ImageLoader together with the welfare's Wef_img value.
            ImageLoader.getInstance().displayImage(getContext(), imageView, welfares.get(i).getWef_img());
            holder.welfareLayout.addView(imageView);
        }

        // The salary text has to be set before this point, because its measured pixel width
        // becomes the location view's width. For example, a measurement of 96 px gives a 96 px
        // wide location view whose height wraps its content.
        Rect bounds = new Rect();
        String text = holder.payView.getText().toString();
        holder.payView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.distanceView.setLayoutParams(params);
        // The city and district are combined by FormatDataUtils.joinNameParts, the same way as in
        // the cashback list.
        holder.distanceView.setText(FormatDataUtils.joinNameParts(job.getCity(), job.getDistrict()));
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView payView;
        TextView companyView;
        TextView distanceView;
        LinearLayout welfareLayout;
        TextView cashback1View;
        TextView cashback2View;
    }
}
