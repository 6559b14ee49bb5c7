package com.iss.yimi;

import android.content.Context;
import android.os.Bundle;

import com.iss.mikejz.R;

/**
 * 启动页: shows the start-up picture briefly, then opens MainActivity and closes. Also answers the
 * release channel name that DeviceInfo puts into the user agents.
 */
public class IndexActivity extends BaseActivity {

	private static final long SHOW_MILLIS = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_activity);
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					startOtherActivity(MainActivity.class, null, true);
				}
			}
		}, SHOW_MILLIS);
	}

	/**
	 * 渠道名
	 */
	public static String getChannelName(Context context) {
		return AppConfig.CHANNEL;
	}
}
