/*
 * Binds WorkItem job postings into rows that show employer, job name, pay, location, a charge
 * marker, welfare tags built from the item's cash info, and up to four audition times. getCount
 * caps the number of rows at displayLimit unless the limit is -1. Every bind first hides the line
 * and all audition views, then shows only those that setAuditionTime gives a non-empty time. The
 * job's audition count chooses between two sets of slots for the third and fourth times.
 */
package com.iss.yimi.activity.service.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.model.Job;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.FormatDataUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("InflateParams")
public class RelatedPostsAdapter extends ArrayAdapter<WorkItem>{
	/**
	 * -1 means no cap; any other value is the largest row count getCount reports.
	 */
	private int displayLimit = -1;
	private int itemCount = 0;
	public List<WorkItem> items;
	public String title = "";
	
	private LinearLayout.LayoutParams cashLayoutParams = null;
	public DisplayMetrics metrics;
	
	public RelatedPostsAdapter(Context context, ArrayList<WorkItem> workItemList,String titleStr, int display_limit,DisplayMetrics metrics) {
		super(context, 0, workItemList);
		this.items=workItemList;
		this.title=titleStr;
		this.displayLimit=display_limit;
		this.metrics=metrics;
	}

	/**
	 * The count is read from items each time. For example, 10 items with a limit of 3 gives 3, and
	 * 2 items with a limit of 3 gives 2.
	 */
	public int getCount(){
		 itemCount = items.size();
		if (displayLimit != -1) {
			return (itemCount < displayLimit)?itemCount:displayLimit;
		}else {
			return itemCount;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelatedPostViewHolder relatedPostViewHolder;
		if (convertView == null) {
			convertView = (LayoutInflater.from(getContext()).inflate(R.layout.v4_micun_related_posts_list_item_line, null));
			relatedPostViewHolder = new RelatedPostViewHolder();
			relatedPostViewHolder.content = (LinearLayout) convertView.findViewById(R.id.content);
			relatedPostViewHolder.line = (TextView) convertView.findViewById(R.id.line);
			relatedPostViewHolder.jobName = (TextView) convertView.findViewById(R.id.hot_job_name);
			relatedPostViewHolder.jobPay =(TextView) convertView.findViewById(R.id.hot_job_pay);
			relatedPostViewHolder.company= (TextView) convertView.findViewById(R.id.hot_job_company);
			relatedPostViewHolder.welfareLayout= (LinearLayout)convertView.findViewById(R.id.hot_job_fuli);
			relatedPostViewHolder.chargeView= convertView.findViewById(R.id.youxuancon);
			relatedPostViewHolder.distance= (TextView) convertView.findViewById(R.id.hot_job_distance);
			
			relatedPostViewHolder.interview1=(TextView) convertView.findViewById(R.id.interview1);
			relatedPostViewHolder.interview2 =(TextView) convertView.findViewById(R.id.interview2);
			relatedPostViewHolder.interviewLine = convertView.findViewById(R.id.interview_line);
			relatedPostViewHolder.interview31 = (TextView) convertView.findViewById(R.id.interview3_1);
			relatedPostViewHolder.interview41 = (TextView) convertView.findViewById(R.id.interview4_1);
			relatedPostViewHolder.interview3=(TextView) convertView.findViewById(R.id.interview3);
			relatedPostViewHolder.interview4 =(TextView) convertView.findViewById(R.id.interview4);
			// Each newly inflated row is given MATCH_PARENT width and height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setLayoutParams(params);
			convertView.setTag(relatedPostViewHolder);
		} else {
			relatedPostViewHolder = (RelatedPostViewHolder) convertView.getTag();
		}
		//黑线
		relatedPostViewHolder.line.setVisibility(View.GONE);
		// Recycled rows may still show the previous job's times, so every audition view starts
		// hidden and only non-empty times become visible again.
		relatedPostViewHolder.interview1.setVisibility(View.GONE);
		relatedPostViewHolder.interview2.setVisibility(View.GONE);
		relatedPostViewHolder.interview31.setVisibility(View.GONE);
		relatedPostViewHolder.interview41.setVisibility(View.GONE);
		relatedPostViewHolder.interview3.setVisibility(View.GONE);
		relatedPostViewHolder.interview4.setVisibility(View.GONE);
		
		final WorkItem item=getItem(position);
		Job job= item.getJob();
		
		// The charge marker is shown only when is_charge is exactly "1".
		if ("1".equals(job.getIs_charge())) {
			relatedPostViewHolder.chargeView.setVisibility(View.VISIBLE);
		}else {
			relatedPostViewHolder.chargeView.setVisibility(View.GONE);
		}
		relatedPostViewHolder.jobPay.setText(getContext().getResources().getString(R.string.v3_salary_yuan_placeholder, job.getSalary()));
		relatedPostViewHolder.company.setText(job.getJob_name());
		relatedPostViewHolder.jobName.setText(item.getQiye_nick());
		JSONArray cashInfo = item.getCashInfo();
		int cashCount = cashInfo.length();

		relatedPostViewHolder.welfareLayout.removeAllViews(); // 需要先出出在加，否则会重复添加
		for (int i = 0; i < cashCount; i++) {
			// One LayoutParams object is created lazily and then shared by every welfare view in
			// every row.
			if (cashLayoutParams == null) {
				cashLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
			}
			View cashView = LayoutInflater.from(getContext()).inflate(
					R.layout.v6_jobitem_yellow, null);
			TextView cashTextView = (TextView) cashView
					.findViewById(R.id.category_txt);
			// Each cash-info entry's "content" string becomes one freshly inflated tag view.
			cashTextView.setText(cashInfo.optJSONObject(i).optString("content"));
			relatedPostViewHolder.welfareLayout.addView(cashView, cashLayoutParams);
		}
		relatedPostViewHolder.distance.setText(FormatDataUtils.joinNameParts(job.getCity(), job.getDistrict()));

		// With two or fewer auditions, times 3 and 4 go into the interview31/interview41 slots;
		// otherwise they go into interview3/interview4. For example, a count of 3 puts the third
		// time in interview3.
		if (job.getAuditionCount() <= 2) {
			setAuditionTime(job.getAuditionTime1(),relatedPostViewHolder.interview1);
			setAuditionTime(job.getAuditionTime2(),relatedPostViewHolder.interview2);
			setAuditionTime(job.getAuditionTime3(),relatedPostViewHolder.interview31);
			setAuditionTime(job.getAuditionTime4(),relatedPostViewHolder.interview41);
		}else {
			setAuditionTime(job.getAuditionTime1(),relatedPostViewHolder.interview1);
			setAuditionTime(job.getAuditionTime2(),relatedPostViewHolder.interview2);
			setAuditionTime(job.getAuditionTime3(),relatedPostViewHolder.interview3);
			setAuditionTime(job.getAuditionTime4(),relatedPostViewHolder.interview4);
		}
		
		// The separator between the first two times appears only when both of them are visible.
		if (relatedPostViewHolder.interview1.getVisibility()!=View.GONE && relatedPostViewHolder.interview2.getVisibility()!=View.GONE) {
			relatedPostViewHolder.interviewLine.setVisibility(View.VISIBLE);
		}else {
			relatedPostViewHolder.interviewLine.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * A null or empty time hides the view. A time containing "#" has every "#" removed and is
	 * shown gray, so "10:00#" displays as "10:00". Any other time is shown green.
	 */
	public void setAuditionTime(String time,TextView textView2){
		if (time == null || time.equals("")) {
			textView2.setVisibility(View.GONE);
		}else {
			textView2.setVisibility(View.VISIBLE);
			if (time.indexOf("#")!=-1) {
				textView2.setText(time.replace("#", ""));
				textView2.setTextColor(getContext().getResources().getColorStateList(R.color.v4_gray_invalid));
			}else {
				textView2.setText(time);
				textView2.setTextColor(getContext().getResources().getColorStateList(R.color.v3_green));
			}
		}
	}
	
	/**
	 * Cached through the view tag; all views are looked up once, when a row is inflated.
	 */
	private class RelatedPostViewHolder {
		LinearLayout content;
		TextView line;
		TextView jobName;		
		TextView jobPay;
		TextView company;
		LinearLayout welfareLayout;
		View chargeView;
		TextView distance;
		
		TextView interview1,interview2,interview3,interview4;
		TextView interview31,interview41;
		View interviewLine;
	}
}
