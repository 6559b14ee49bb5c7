/*
 * Lists coworkers from JSON records. Each row shows an avatar, a display name with a sex icon
 * after it, the home province and city, and a company. The company text is read from the current
 * user loaded through UserManager, not from the record. The display name prefers the name in
 * ContactManager's contact map for the record's account, then falls back to the record's own name
 * fields. When DisplayMetrics are supplied, the name and home texts get a maximum width tied to
 * the screen width.
 */
package com.iss.yimi.activity.mine.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.model.ImContact;
import com.iss.yimi.model.User;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.RoundImageView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 同事列表的adapter
 */
public class WorkmateAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Null when built with the two-argument constructor, in which case getView leaves the name and
	 * home widths uncapped.
	 */
	private DisplayMetrics metrics = null;
	
	public WorkmateAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		
	}
	
	public WorkmateAdapter(Context context, List<JSONObject> objects, DisplayMetrics metrics) {
		super(context, 0, objects);
		this.metrics = metrics;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	WorkmateHolder holder = null;
    	if (null == convertView) {
    		convertView = LayoutInflater.from(getContext()).inflate(R.layout.v4_mine_workmate_item,  null);
    		holder = new WorkmateHolder();
    		holder.avatar = (RoundImageView)convertView.findViewById(R.id.avatar);
    		holder.name = (TextView)convertView.findViewById(R.id.name);
    		holder.home = (TextView)convertView.findViewById(R.id.home);
    		holder.company = (TextView)convertView.findViewById(R.id.company);
    		convertView.setTag(holder);
    	}
    	
    	holder = (WorkmateHolder)convertView.getTag();
    	
    	// Each text is capped at 44 percent of the screen width. For example, a 1080 px wide
    	// screen gives (int)(1080 * 0.44) = 475 px.
    	if (metrics != null){
    		int width = metrics.widthPixels;
    		holder.name.setMaxWidth((int)(width * 0.44));
    		holder.home.setMaxWidth((int)(width * 0.44));
    	}
    	JSONObject item = getItem(position);
    	// The placeholder is set first so a recycled row does not briefly show the previous
    	// coworker's avatar while the new one loads.
    	holder.avatar.setImageResource(R.drawable.avatar_little);
    	ImageLoader.getInstance().displayImage(getContext(), holder.avatar, item.optString("avatar"));

    	String name = resolveDisplayName(item.optString("account"), item);
    	holder.name.setText(name);

		Drawable left = null;
    	int sex = item.optInt("sex");
		// sex 1 and 2 pick the two icons. Any other value, including 0 when the key is missing,
		// leaves left null, so a recycled row loses its old icon.
		if(sex==1){
			left = getContext().getResources().getDrawable(R.drawable.v4_user_man);

		}else if(sex==2){
			left =getContext().getResources().getDrawable(R.drawable.v4_user_woman);

		}
		if (left!=null){
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// set from the drawable's minimum size.
			left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
		}
    	holder.name.setCompoundDrawables(null,null,left,null);
        // The user is loaded on every bind, so every row shows that user's company, not a value
        // from the record.
        User user = UserManager.getInstance().loadUser(getContext());
    	holder.company.setText(user.getQiye());
    	holder.home.setText(FormatDataUtils.joinProvinceCity(item.optString("home_province"), item.optString("home_city")));
    	
    	return convertView;
    }
    
    /**
     * Starts from account and switches to the contact's name only when a contact exists for that
     * account under a different name. A missing contact, or one named the same as account, moves
     * on to contact_name and then nick_name from the record.
     */
    private String resolveDisplayName(String account, JSONObject yimiuser) {
    	String displayName = account;
    	Map<?, ?> contacts = ContactManager.getInstance().getContacts();
    	ImContact contact = (ImContact) contacts.get(account);
    	
    	if (null != contact && !contact.getName().equals(account)) {
    		displayName = contact.getName();
    	} else if (!StringUtils.isEmptyString(yimiuser.optString("contact_name", ""))) {
    		displayName = yimiuser.optString("contact_name", "");
    	} else if (!StringUtils.isEmptyString(yimiuser.optString("nick_name", ""))) {
    		displayName = yimiuser.optString("nick_name", "");
    	} else if (StringUtils.isEmptyString(yimiuser.optString("account", ""))) {
    		displayName = yimiuser.optString("account", "");
    	}
    	
    	return displayName;
    }
    
    private class WorkmateHolder {
    	RoundImageView avatar;
    	
    	TextView name;
    	TextView home;
    	TextView company;
    }
}
