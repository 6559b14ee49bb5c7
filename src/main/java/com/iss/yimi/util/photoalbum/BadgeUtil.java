package com.iss.yimi.util.photoalbum;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.iss.yimi.db.model.MicunUpdate;
import com.iss.yimi.db.model.SessionHistory;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.model.User;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.UserManager;

import java.util.List;

/**
 * 未读数提示: 从本地库统计当前账号的未读条数, 显示在数字角标上
 */
public class BadgeUtil {

	/** 角标最多显示到99 */
	private static final int MAX_SHOWN = 99;

	/**
	 * 表中当前账号未读(message_state=0)的条数, 用于 SessionHistory(聊天) 和 Verify(验证通知)
	 */
	public static int getBadgeCount(Context context, Class<?> table) {
		String account = currentAccount(context);
		if (account == null) {
			return 0;
		}
		List<?> rows = DbManager.getInstance().getDatabase(context).findAllByWhere(table, "message_state=0");
		int count = 0;
		if (rows != null) {
			for (Object row : rows) {
				if (account.equals(ownerOf(row))) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 推送来还没看的弥村圈动态条数(看过即从 micun_update 删除)
	 */
	public static int getBadgeCount(Context context) {
		String account = currentAccount(context);
		if (account == null) {
			return 0;
		}
		List<MicunUpdate> rows = DbManager.getInstance().getDatabase(context).findAll(MicunUpdate.class);
		int count = 0;
		if (rows != null) {
			for (MicunUpdate row : rows) {
				if (account.equals(row.getUserName())) {
					count++;
				}
			}
		}
		return count;
	}

	/** 同 getBadgeCount(context) */
	public static int getMessageCount(Context context) {
		return getBadgeCount(context);
	}

	/** 同 getBadgeCount(context, table) */
	public static int countOf(Context context, Class<?> table) {
		return getBadgeCount(context, table);
	}

	/** 同 getBadgeCount(context, table) */
	public static int loadRecords(Context context, Class<?> table) {
		return getBadgeCount(context, table);
	}

	/**
	 * 大于0时显示数字(超过99显示99), 否则隐藏
	 */
	public static void showBadge(int count, TextView view) {
		if (count > 0) {
			view.setText(String.valueOf(count > MAX_SHOWN ? MAX_SHOWN : count));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/** 同 showBadge */
	public static void showCount(int count, TextView view) {
		showBadge(count, view);
	}

	/** 同 showBadge */
	public static void setCount(int count, TextView view) {
		showBadge(count, view);
	}

	private static String currentAccount(Context context) {
		User user = UserManager.getInstance().loadUser(context);
		return user == null ? null : user.getAccount();
	}

	private static String ownerOf(Object row) {
		if (row instanceof SessionHistory) {
			return ((SessionHistory) row).getUser_name();
		}
		if (row instanceof Verify) {
			return ((Verify) row).getUser_name();
		}
		return null;
	}
}
