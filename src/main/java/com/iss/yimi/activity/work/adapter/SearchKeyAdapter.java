/*
 * Binds search suggestion records, given as JSON objects, to two-line rows that show a matched key
 * and a formatted result count. A record holding a qiye_id field is shown by its qiye_nick, and
 * any other record by its job_name; both branches format result_counts through the same string
 * resource.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchKeyAdapter extends ArrayAdapter<JSONObject> {

    public SearchKeyAdapter(Context context, ArrayList<JSONObject> arrayList) {
        super(context, 0, arrayList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchKeyViewHolder viewHolder;
        // Rows are inflated only when no recycled view is passed in; the holder stored in the tag
        // spares repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout
                    .work_search_key_item, null);
            viewHolder = new SearchKeyViewHolder();
            viewHolder.keyView = (TextView) convertView.findViewById(R.id.key);
            viewHolder.resultView = (TextView) convertView.findViewById(R.id.result);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchKeyViewHolder) convertView.getTag();
        }

        JSONObject workItem = getItem(position);
        // Only the presence of qiye_id is tested, not its value; optString yields an empty string
        // for a missing nick, name or count, so such rows show blank text rather than failing.
        if (workItem.has("qiye_id")) {
            viewHolder.keyView.setText(workItem.optString("qiye_nick"));
            viewHolder.resultView.setText(getContext().getString(R.string.work_search_key_result, workItem.optString
                    ("result_counts")));
        } else {
            viewHolder.keyView.setText(workItem.optString("job_name"));
            viewHolder.resultView.setText(getContext().getString(R.string.work_search_key_result, workItem.optString
                    ("result_counts")));
        }
        return convertView;
    }

    private class SearchKeyViewHolder {
        TextView keyView;
        TextView resultView;
    }
}
