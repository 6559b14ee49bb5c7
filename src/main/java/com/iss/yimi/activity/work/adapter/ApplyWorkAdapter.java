/*
 * Adapts a list of ApplyWorkItem records into a pinned-section list of month headers and job rows.
 * getView inflates one layout for both kinds of item and uses the item's type to choose between
 * its month label and its job block. It keeps the child views in a holder stored as the row's tag.
 * getItemViewType reports that same type, so the list recycles headers and job rows separately,
 * and isItemViewTypePinned keeps type 0 headers pinned while scrolling.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.model.ApplyWorkItem;
import com.iss.yimi.model.Welfare;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.widget.xlistview.PinnedSectionListView;

import java.util.ArrayList;

/**
 * 我报名的工作列表Adapter
 *
 */
public class ApplyWorkAdapter extends ArrayAdapter<ApplyWorkItem> implements PinnedSectionListView.PinnedSectionListAdapter  {

    public ApplyWorkAdapter(Context context,ArrayList<ApplyWorkItem> arrayList) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default text view.
        super(context, 0, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ApplyWorkViewHolder holder;
        // A fresh row looks up every child once and keeps them in the holder, so later binds of a
        // recycled view skip findViewById.
        if(convertView==null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.work_apply_item, null);
            holder = new ApplyWorkViewHolder();
            holder.monthView = (TextView)convertView.findViewById(R.id.tv_month);
            holder.rootView=convertView.findViewById(R.id.root);
            holder.jobNameView=(TextView)convertView.findViewById(R.id.hot_job_name);
            holder.payView=(TextView)convertView.findViewById(R.id.hot_job_pay);
            holder.companyView=(TextView) convertView.findViewById(R.id.hot_job_company);
            holder.welfareLayout = (LinearLayout)convertView.findViewById(R.id.hot_job_fuli);
            holder.distanceView = (TextView) convertView.findViewById(R.id.hot_job_distance);
            holder.featuredContainer=(RelativeLayout)convertView.findViewById(R.id.youxuancon);
            convertView.setTag(holder);
        }else{
            holder = (ApplyWorkViewHolder)convertView.getTag();
        }
        ApplyWorkItem bean=getItem(position);
        // Type 0 is a month header, so only the month label shows and the job block is hidden; any
        // other type shows the job block instead.
        if(bean.getType()==0){
            holder.monthView.setVisibility(View.VISIBLE);
            holder.rootView.setVisibility(View.GONE);
            holder.monthView.setText(bean.getGroup_name());
        }else{
            holder.monthView.setVisibility(View.GONE);
            holder.rootView.setVisibility(View.VISIBLE);
            holder.companyView.setText(bean.getJob_name());
            // The salary is formatted into the string resource's placeholder, so the text around
            // the number comes from resources.
            holder.payView.setText(getContext().getResources().getString(R.string.v3_salary_yuan_placeholder,bean.getSalary()));
            holder.jobNameView.setText(bean.getQiye_nick());
            ArrayList<Welfare> wels=bean.getWels();
            int count = wels.size();
            // A recycled row still holds the previous item's icons, so they are cleared first and
            // then one ImageView is added per welfare entry; 3 entries yield exactly 3 icons.
            holder.welfareLayout.removeAllViews();
            for(int i =0;i<count;i++){
                // Built on first use and then reused by every icon in every row: a square sized
                // from the dimension resource, with a one_dp margin on each side.
                if(welfareParams==null){
                    welfareParams = new LinearLayout.LayoutParams(getContext().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height),getContext().getResources().getDimensionPixelSize(R.dimen.work_item_welfs_width_height));
                    welfareParams.leftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
                    welfareParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
                }
                Welfare welfare=wels.get(i);
                ImageView view = new ImageView(getContext());
                view.setAdjustViewBounds(true);
                view.setLayoutParams(welfareParams);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(getContext(), view, welfare.getWef_img());
                holder.welfareLayout.addView(view);
            }
            holder.distanceView.setText(FormatDataUtils.joinNameParts(bean.getCity(), bean.getDistrict()));
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without it lay
            // out alike.
            if(bean.getIs_charge()==1){
                holder.featuredContainer.setVisibility(View.VISIBLE);
            }else{
                holder.featuredContainer.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private class ApplyWorkViewHolder {
        TextView monthView;
        View rootView;
        TextView jobNameView;
        TextView payView;
        TextView companyView;
        LinearLayout welfareLayout;
        TextView distanceView;
        RelativeLayout featuredContainer;
    }

    private LinearLayout.LayoutParams welfareParams =null;
    @Override
    public int getViewTypeCount() {
        // Must cover every value of ApplyWorkItem.getType(), since getItemViewType returns that
        // value directly and the list expects types from 0 to this count minus one.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ApplyWorkItem bean=getItem(position);
        return bean.getType();
    }

    // Month header rows (view type 0) are pinned
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType==0;
    }
}
