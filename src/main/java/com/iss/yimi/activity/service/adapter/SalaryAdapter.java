/*
 * Lists salary records, each showing a month and pay amount. A company header appears above the
 * first row and above any row whose company id differs from the previous row's, so a company's
 * records look grouped only when they are adjacent in the list. The constructor reads the current
 * year from the clock in GMT+8.
 */
package com.iss.yimi.activity.service.adapter;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.service.model.Salary;
import com.iss.yimi.util.FormatDataUtils;

import java.util.ArrayList;

public class SalaryAdapter extends ArrayAdapter<Salary> {
	private int currentYear = 2014;
	/**
	 * The pattern is handed to FormatDataUtils.formatNumber for the real salary figure.
	 */
	private final String decimalPattern = "##0.00";
	
	public SalaryAdapter(Context context, ArrayList<Salary> list) {
		super(context, 0, list);

		Time now = new Time("GMT+8");
		now.setToNow();
		currentYear = now.year;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.v3_salary_item, null);
			holder = new ViewHolder();
			
			holder.promptLayout = (LinearLayout)convertView.findViewById(R.id.salary_prompt);
			holder.promptText = (TextView)convertView.findViewById(R.id.salary_prompt_txt);
			holder.monthText = (TextView)convertView.findViewById(R.id.salary_month);
			holder.payText = (TextView)convertView.findViewById(R.id.salary_pay);
			
			// Inflating with a null parent gives the row no layout params, so list params are set
			// here explicitly.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		Salary salary = getItem(position);
		// The first row always has a header, because it has no previous row to compare with.
		if (position == 0) {
			holder.promptLayout.setVisibility(View.VISIBLE);
			holder.promptText.setText(salary.getCompany().getQiye_nick());
		} else {
			Salary salary0 = getItem(position - 1);
			
			// Each row looks only at its immediate predecessor, so a company that reappears after
			// a different one gets a second header.
			if (salary.getCompany().getQiye_id() != salary0.getCompany().getQiye_id()) {
				holder.promptLayout.setVisibility(View.VISIBLE);
				holder.promptText.setText(salary.getCompany().getQiye_nick());
			} else {
				//复用的视图可能仍显示着公司标题
				holder.promptLayout.setVisibility(View.GONE);
			}
		}
		
		holder.monthText.setText(FormatDataUtils.formatYearMonth(salary.getYear(), salary.getMonth()));
		// The formatted amount fills the placeholder in a string resource for yuan.
		holder.payText.setText(getContext().getResources().getString(R.string.v3_salary_yuan_placeholder,
																		FormatDataUtils.formatNumber(decimalPattern, salary.getReal_salary())));

		return convertView;
	}
	
	private class ViewHolder {
		LinearLayout promptLayout;
		TextView promptText;
		TextView monthText;
		TextView payText;
	}
}
