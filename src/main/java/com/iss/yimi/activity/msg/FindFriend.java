package com.iss.yimi.activity.msg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.AddFriendActivity;
import com.iss.yimi.activity.mine.NearbyActivity;
import com.iss.yimi.activity.mine.NearbyPromptActivity;
import com.pelvano.android.core.b.PrefsStore;

/**
 * 查找好友: the drop-down under the message page's title button, with 添加好友 and 附近的人.
 * MsgFragment dims its window before showing it; closing the drop-down restores full opacity.
 */
public class FindFriend implements View.OnClickListener {

	private Activity activity;

	private PopupWindow popupWindow = null;

	public FindFriend(Activity activity) {
		this.activity = activity;
	}

	public void showFindFriend(ImageView anchor) {
		dismissPopup();
		View view = LayoutInflater.from(activity).inflate(R.layout.msg_find_friend_popup, null);
		view.findViewById(R.id.find_friend_add).setOnClickListener(this);
		view.findViewById(R.id.find_friend_nearby).setOnClickListener(this);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAsDropDown(anchor);
	}

	public void dismissPopup() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		dismissPopup();
		switch (v.getId()) {
		case R.id.find_friend_add:
			activity.startActivity(new Intent(activity, AddFriendActivity.class));
			break;
		case R.id.find_friend_nearby:
			if (PrefsStore.getInstance(activity.getApplicationContext()).getBoolean("frist_nearby", true)) {
				// 第一次打开显示新功能界面, as on the add-friend page
				PrefsStore.getInstance(activity.getApplicationContext()).putBoolean("frist_nearby", false);
				activity.startActivity(new Intent(activity, NearbyPromptActivity.class));
			} else {
				activity.startActivity(new Intent(activity, NearbyActivity.class));
			}
			break;
		}
	}
}
