/*
 * Binds WorkItem rows for a job list that shows male and female repayment labels. For each row it
 * fills in the job name, salary, the item's Qiye_nick value, a charge badge, welfare icons and
 * location. It then shows each repayment label only when the job supplies non-empty text. Because
 * rows are recycled, each bind first hides both repayment labels and clears the welfare icons and
 * the name badge, so nothing carries over from the previous item.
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

public class WorkCashbackAdapter extends ArrayAdapter<WorkItem> {

    /**
     * This is created for the first welfare icon and then shared by every icon the adapter adds
     * later, since its sizes come from fixed dimension resources.
     */
    private LinearLayout.LayoutParams welfareParams = null;

    public WorkCashbackAdapter(Context context,
                                    ArrayList<WorkItem> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Writes the bind position through LogUtils on every getView call, so it fires for each
        // row bound while scrolling.
        LogUtils.e("WorkEntryCashbackAdapterV4", "getView position:" + position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_work_entry_cashback_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.hot_job_name);
            holder.payView = (TextView) convertView.findViewById(R.id.hot_job_pay);
            holder.companyView = (TextView) convertView.findViewById(R.id.hot_job_company);
            holder.welfareLayout = (LinearLayout) convertView.findViewById(R.id.hot_job_fuli);
            holder.distanceView = (TextView) convertView.findViewById(R.id.hot_job_distance);
            holder.maleRepayView = (TextView) convertView.findViewById(R.id.cashback1);
            holder.femaleRepayView = (TextView) convertView.findViewById(R.id.cashback2);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both labels are reset to hidden before binding. The two blocks near the end only switch
        // them back on, so without this reset a recycled row would keep the previous job's labels.
        holder.maleRepayView.setVisibility(View.GONE);
        holder.femaleRepayView.setVisibility(View.GONE);
        WorkItem item = getItem(position);
        Job job = item.getJob();
        // The hot_job_company view receives the job name, while the hot_job_name view receives the
        // item's Qiye_nick value.
        holder.companyView.setText(job.getJob_name());
        // The salary is inserted into the formatted string resource, and the distance sizing below
        // measures this resulting text.
        holder.payView.setText(getContext().getResources().getString(R.string.v3_salary_yuan_placeholder, job.getSalary()));
        holder.nameView.setText(item.getQiye_nick());
        // Only the exact string "1" counts as charged. The badge drawable needs explicit bounds
        // because setCompoundDrawables draws with whatever bounds the drawable already has.
        if("1".equals(job.getIs_charge())){
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.youyuan);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.nameView.setCompoundDrawables(null, null, drawable, null);
        }else{
            // Clearing the badge keeps a recycled row from a charged job from still showing it.
            holder.nameView.setCompoundDrawables(null,null,null,null);
        }
        ArrayList<Welfare> welfares = job.getWels();
        int welfareCount = welfares.size();
        // Old icons are removed first; otherwise each rebind would append to the icons of the
        // previous item. For example, a job with 3 welfares ends up with exactly 3 image views
        // here.
        holder.welfareLayout.removeAllViews();
        for(int i = 0; i < welfareCount; i ++){

            if(welfareParams == null){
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
            ImageLoader.getInstance().displayImage(getContext(),imageView,welfares.get(i).getWef_img());
            holder.welfareLayout.addView(imageView);
        }

        // Measures the pixel width of the salary text already set above and fixes the location
        // view to that width, with its height wrapping content. For example, if the salary text
        // measures 120 px, the location view becomes 120 px wide.
        Rect bounds = new Rect();
        String text = holder.payView.getText().toString();
        holder.payView.getPaint().getTextBounds(text, 0, text.length(), bounds);
        int textWidth = bounds.width();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.distanceView.setLayoutParams(params);
        // The city and district are combined by FormatDataUtils.joinNameParts before display.
        holder.distanceView.setText(FormatDataUtils.joinNameParts(job.getCity(),job.getDistrict()));
        // A label is shown only for non-null, non-empty text. The icon, green text color and
        // background are set each time it is shown, while the hidden state relies on the reset
        // near the top.
        if(job.getMaleRepay() !=null && !job.getMaleRepay().equals("")){
            holder.maleRepayView.setVisibility(View.VISIBLE);
            holder.maleRepayView.setText(job.getMaleRepay());
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.v4_3_0_work_charge_male);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.maleRepayView.setCompoundDrawables(drawable,null,null,null);
            ColorStateList textColor = getContext().getResources().getColorStateList(R.color.v3_green);
            holder.maleRepayView.setTextColor(textColor);
            holder.maleRepayView.setBackgroundResource(R.drawable.v4_work_interview_bg);
        }
        // This mirrors the male block, using the female icon, and is checked independently of it,
        // so a job may show either label, both, or neither.
        if(job.getFemaleRepay() !=null && !job.getFemaleRepay().equals("")){
            holder.femaleRepayView.setVisibility(View.VISIBLE);
            holder.femaleRepayView.setText(job.getFemaleRepay());
            Drawable drawable = getContext().getResources().getDrawable(R.drawable.v4_3_0_work_charge_female);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            holder.femaleRepayView.setCompoundDrawables(drawable,null,null,null);
            ColorStateList textColor = getContext().getResources().getColorStateList(R.color.v3_green);
            holder.femaleRepayView.setTextColor(textColor);
            holder.femaleRepayView.setBackgroundResource(R.drawable.v4_work_interview_bg);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView nameView;
        TextView payView;
        TextView companyView;
        TextView distanceView;
        LinearLayout welfareLayout;
        TextView maleRepayView;
        TextView femaleRepayView;
    }
}
