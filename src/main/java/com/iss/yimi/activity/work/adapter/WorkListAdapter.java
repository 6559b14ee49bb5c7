/*
 * Binds WorkItem records to job rows of a list. Past items collapse to a single past-job marker.
 * Other items show job name, salary, company, a featured badge, one inflated view per cash-info
 * entry, the location, and the item's tags joined into one line. Each row keeps its children in a
 * holder stored as its tag, and every visible part is reset on each bind because rows are
 * recycled.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.util.StringLimiter;
import com.iss.yimi.model.Job;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.FormatDataUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 工作岗位列表数据适配器
 */
public class WorkListAdapter extends ArrayAdapter<WorkItem>{

    private LinearLayout.LayoutParams welfareParams =null;

    public WorkListAdapter(Context context, ArrayList<WorkItem> targets) {
        super(context, 0, targets);
    }

    private class WorkItemHolder{
        TextView jobNameView;
        TextView salaryView;
        TextView companyNameView;
        LinearLayout welfareLayout;
        TextView distanceView;
        //标签内容
        TextView tagTextView;
        View tagInfoView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkItem item = getItem(position);
        // Only fresh rows build the holder; the lookup below then reads it from the tag for fresh
        // and recycled views alike.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_work_item, null);

            WorkItemHolder holder = new WorkItemHolder();
            holder.jobNameView = (TextView)convertView.findViewById(R.id.hot_job_name);
            holder.salaryView = (TextView)convertView.findViewById(R.id.hot_job_pay);
            holder.companyNameView = (TextView) convertView.findViewById(R.id.hot_job_company);
            holder.welfareLayout = (LinearLayout)convertView.findViewById(R.id.hot_job_fuli);
            holder.distanceView = (TextView) convertView.findViewById(R.id.hot_job_distance);
            holder.tagTextView=(TextView)convertView.findViewById(R.id.hot_job_tag_text_info);
            holder.tagInfoView=convertView.findViewById(R.id.hot_job_tag_info);
            // Gives the inflated row list-row layout params, since it was inflated without a
            // parent.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            convertView.setTag(holder);
        }

        WorkItemHolder holder = (WorkItemHolder)convertView.getTag();

        // A past item shows only the past-job marker, and job_container and the badge are hidden;
        // the holder's texts keep a recycled row's old values, but they sit hidden inside
        // job_container.
        if(item.isPast()){
            convertView.findViewById(R.id.pastJob).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.job_container).setVisibility(View.GONE);
            convertView.findViewById(R.id.youxuancon).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.pastJob).setVisibility(View.GONE);
            convertView.findViewById(R.id.job_container).setVisibility(View.VISIBLE);

            Job jobInfo = item.getJob();
            //判断截断
            String jobName = StringLimiter.truncateByConfig(jobInfo.getJob_name(), "JOB_NAME");
            holder.companyNameView.setText(jobName);
            holder.salaryView.setText(getContext().getResources().getString(R.string.v3_salary_yuan_placeholder, jobInfo.getSalary()));
            String companyName = StringLimiter.truncateByConfig(item.getQiye_nick(), "COMPANY_NAME");
            holder.jobNameView.setText(companyName);
            // The literal is on the left, so a null is_charge just hides the badge.
            if("1".equals(jobInfo.getIs_charge())){
                convertView.findViewById(R.id.youxuancon).setVisibility(View.VISIBLE);
            }else{
                convertView.findViewById(R.id.youxuancon).setVisibility(View.GONE);
            }


            // A null cash array counts as zero entries, and the layout is still cleared, so a
            // recycled row drops its old entries.
            JSONArray cash = item.getCashInfo();
            int count = 0;
            if(null != cash){
                count = cash.length();
            }
            holder.welfareLayout.removeAllViews();
            //添加福利信息
            for(int i = 0; i < count ; ++i){
                if(null == welfareParams){
                    welfareParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                }
                View cashInfoView = LayoutInflater.from(getContext()).inflate(R.layout.v6_jobitem_yellow, null);
                TextView infoTextView = (TextView)cashInfoView.findViewById(R.id.category_txt);
                infoTextView.setText(cash.optJSONObject(i).optString("content"));

                holder.welfareLayout.addView(cashInfoView);
            }

            holder.distanceView.setText(FormatDataUtils.joinNameParts(jobInfo.getCity(), jobInfo.getDistrict()));

            JSONArray tags=item.getTags();
            // With tags A, B and C the text becomes "A  |  B  |  C": the first tag is added alone
            // and each later one is prefixed by the separator, while an absent or empty tag array
            // hides the whole tag area.
            if(null!=tags&&tags.length()>0){
                holder.tagInfoView.setVisibility(View.VISIBLE);
                StringBuilder builder=new StringBuilder();
                builder.append(tags.optJSONObject(0).optString("content"));
                int countTag=tags.length();
                for(int i=1;i<countTag;i++){
                    builder.append("  |  ").append(tags.optJSONObject(i).optString("content"));
                }
                holder.tagTextView.setText(builder.toString());
            }else{
                holder.tagInfoView.setVisibility(View.GONE);

            }
        }
        return convertView;
    }
}
