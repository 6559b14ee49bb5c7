/*
 * Renders a two-level tree list of shuttle routes. Nodes with parent id 0 become route header rows
 * showing name, start site and start time, and all other nodes become station rows along a route.
 * BaseListAdapter supplies the node and the inflater and calls getConvertView for each visible
 * row. Each level keeps its holder under its own tag key, so a recycled view built for the other
 * level is spotted and replaced by a fresh inflation. Station rows draw a timeline whose segments
 * depend on the node's position value, and each optional field gets a black label prefix.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.model.SiteItem;
import com.iss.yimi.view.tree.BaseListAdapter;
import com.iss.yimi.view.tree.TreeNode;

import java.util.List;

public class ListRowAdapter<T> extends BaseListAdapter<T> {
    /**
     * Used to read resources for icons and label strings while binding rows.
     */
    public Context context;

    /**
     * The exceptions are those declared by the BaseListAdapter constructor, which receives the
     * data list and the initial expand level.
     */
    public ListRowAdapter(ListView mTree, Context context, List<T> datas, int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
        super(mTree, context, datas, defaultExpandLevel);
        // 初始化上下文
        this.context = context;
    }

    @Override
    public View getConvertView(TreeNode node, int position, View convertView, ViewGroup parent) {
        View realConvertView = convertView;
        try {
            if (0 == node.getPId()) { //第一层
                FactoryCarHolder factoryCarHolder = null;
                // A tag_first holder marks a view already built as a header row; a null view, or
                // one built as a station row with only tag_second set, is inflated anew.
                if (realConvertView == null || realConvertView.getTag(R.id.tag_first) == null) {
                    factoryCarHolder = new FactoryCarHolder();
                    realConvertView = inflater.inflate(R.layout.v4_work_factory_car_lines_list_item, null);
                    factoryCarHolder.nameView = (TextView) realConvertView.findViewById(R.id.name);
                    factoryCarHolder.startSiteView = (TextView) realConvertView.findViewById(R.id.start_site);
                    factoryCarHolder.startTimeView = (TextView) realConvertView.findViewById(R.id.start_time);
                    realConvertView.setTag(R.id.tag_first, factoryCarHolder);
                } else {
                    factoryCarHolder = (FactoryCarHolder) realConvertView.getTag(R.id.tag_first);
                }
                //给View添加数据
                factoryCarHolder.nameView.setText(node.getName());
                factoryCarHolder.startSiteView.setText(node.getStartSite());
                factoryCarHolder.startTimeView.setText(node.getStartTime());

                // -1 means no icon. Otherwise the drawable is bounded to its minimum size, which
                // setCompoundDrawables needs in order to draw it, and placed to the right of the
                // start time. The else branch clears an icon left by a recycled row.
                if(node.getIcon() != -1){
                    Drawable drawable =context.getResources().getDrawable(node.getIcon());
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    factoryCarHolder.startTimeView.setCompoundDrawables(null, null, drawable, null);
                } else {
                    factoryCarHolder.startTimeView.setCompoundDrawables(null, null, null, null);
                }

            } else { //第二层
                ShuttleRouteHolder shuttleRouteHolder = null;
                // Same check with tag_second, so header rows and station rows never reuse each
                // other's holders.
                if (realConvertView == null || realConvertView.getTag(R.id.tag_second) == null) {
                    shuttleRouteHolder = new ShuttleRouteHolder();
                    realConvertView = inflater.inflate(R.layout.v4_work_shuttle_route_list_item, null);
                    shuttleRouteHolder.upLine = (LinearLayout) realConvertView.findViewById(R.id.up_line);
                    shuttleRouteHolder.downLine = (LinearLayout) realConvertView.findViewById(R.id.down_line);
                    shuttleRouteHolder.timeView = (TextView) realConvertView.findViewById(R.id.time);
                    shuttleRouteHolder.siteNameView = (TextView) realConvertView.findViewById(R.id.site_name);
                    shuttleRouteHolder.pickUpLocationView = (TextView) realConvertView.findViewById(R.id.pick_up_location);
                    shuttleRouteHolder.nearbyCellsView = (TextView) realConvertView.findViewById(R.id.nearby_cells);
                    shuttleRouteHolder.bottomLine = (LinearLayout) realConvertView.findViewById(R.id.line_bottom);
                    realConvertView.setTag(R.id.tag_second, shuttleRouteHolder);
                } else {
                    shuttleRouteHolder = (ShuttleRouteHolder) realConvertView.getTag(R.id.tag_second);
                }
                //设置数据
                if (node.getPosition() == 0) { //首点
                    shuttleRouteHolder.upLine.setVisibility(View.INVISIBLE);
                    shuttleRouteHolder.downLine.setVisibility(View.VISIBLE);
                    shuttleRouteHolder.bottomLine.setVisibility(View.VISIBLE);
                } else if (node.getPosition() == 2) { //尾点
                    shuttleRouteHolder.upLine.setVisibility(View.VISIBLE);
                    shuttleRouteHolder.downLine.setVisibility(View.INVISIBLE);
                    shuttleRouteHolder.bottomLine.setVisibility(View.INVISIBLE);
                }else if(node.getPosition() == 3){ //只有一个站点
                    shuttleRouteHolder.upLine.setVisibility(View.INVISIBLE);
                    shuttleRouteHolder.downLine.setVisibility(View.INVISIBLE);
                    shuttleRouteHolder.bottomLine.setVisibility(View.INVISIBLE);
                }else { //中间点
                    shuttleRouteHolder.upLine.setVisibility(View.VISIBLE);
                    shuttleRouteHolder.downLine.setVisibility(View.VISIBLE);
                    shuttleRouteHolder.bottomLine.setVisibility(View.VISIBLE);
                }

                SiteItem siteItem = node.getSiteItem();
                // A null or empty time, pickup location or nearby-cells value hides its view with
                // GONE, so the row shrinks instead of showing a blank line.
                if (null != siteItem.getTime() && !siteItem.getTime().equals("")) {
                    shuttleRouteHolder.timeView.setVisibility(View.VISIBLE);
                    shuttleRouteHolder.timeView.setText(siteItem.getTime());
                } else {
                    shuttleRouteHolder.timeView.setVisibility(View.GONE);
                }

                shuttleRouteHolder.siteNameView.setText(siteItem.getSiteName());
                if (null != siteItem.getPickUpLocation() && !siteItem.getPickUpLocation().equals("")) {
                    shuttleRouteHolder.pickUpLocationView.setVisibility(View.VISIBLE);
                    // The label resource is prefixed to the value, and only the label's characters
                    // are coloured opaque black, from 0 to its length; with a 4-character label
                    // the span covers indices 0 to 4, and the value keeps the TextView's own
                    // colour.
                    SpannableStringBuilder builder = new SpannableStringBuilder(context.getResources().getString(R.string.pick_up_location) + siteItem.getPickUpLocation());
                    ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xff000000);
                    builder.setSpan(blackSpan, 0, context.getResources().getString(R.string.pick_up_location).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shuttleRouteHolder.pickUpLocationView.setText(builder);
                } else {
                    shuttleRouteHolder.pickUpLocationView.setVisibility(View.GONE);
                }

                if (null != siteItem.getNearbyCells() && !siteItem.getNearbyCells().equals("")) {
                    shuttleRouteHolder.nearbyCellsView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder builder = new SpannableStringBuilder(context.getResources().getString(R.string.nearby_cells) + siteItem.getNearbyCells());
                    ForegroundColorSpan blackSpan = new ForegroundColorSpan(0xff000000);
                    builder.setSpan(blackSpan, 0, context.getResources().getString(R.string.nearby_cells).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shuttleRouteHolder.nearbyCellsView.setText(builder);
                } else {
                    shuttleRouteHolder.nearbyCellsView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // An exception during binding is printed and swallowed, and the view is returned in
            // whatever state binding had reached.
            e.printStackTrace();
        }

        return realConvertView;
    }

    /**
     * Cached child views of a route header row.
     */
    private final class FactoryCarHolder {
        TextView nameView;
        TextView startSiteView;
        TextView startTimeView;
    }

    /**
     * Cached child views of a station row: the two timeline segments, the text fields and the
     * bottom divider.
     */
    private final class ShuttleRouteHolder {
        LinearLayout upLine;
        LinearLayout downLine;
        TextView timeView;
        TextView siteNameView;
        TextView pickUpLocationView;
        TextView nearbyCellsView;
        LinearLayout bottomLine;
    }

}
