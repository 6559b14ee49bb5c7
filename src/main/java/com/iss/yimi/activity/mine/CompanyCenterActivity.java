/*
 * Shows the customer-service profile for a company center and opens a chat with that service
 * account. The screen needs the title and account extras; if either is missing it toasts and
 * finishes without any request. Otherwise it requests a notice list with type "20". The callback
 * hands the operate to handlerMessage, which binds the first returned item whose type is 20. The
 * contact button fetches service-account info and starts ImChatActivity from that callback.
 */
package com.iss.yimi.activity.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.mine.operate.NoticeListOperate;
import com.iss.yimi.activity.msg.ImChatActivity;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.ServiceAccountPrefs;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 企业中心
 */
public class CompanyCenterActivity extends BaseActivity implements
		View.OnClickListener {
	/** 获客服信息 **/
	private final int MSG_LOAD_PROFILE = 10000;
	/**
	 * Both this key and KEY_ACCOUNT must be present in the intent extras, or the screen closes at
	 * once.
	 */
	public final static String KEY_TITLE = "title";
	public final static String KEY_ACCOUNT = "account";

	private String account = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_company_center_activity);

		loadArgsAndInitViews();

	}

	/**
	 * 取得进入参数并初始化界面 <br>
	 * {@link #KEY_TITLE KEY_TITLE}:String 标题 <br>
	 * {@link #KEY_ACCOUNT KEY_ACCOUNT}:String 账号 <br>
	 */
	private void loadArgsAndInitViews() {
		Bundle args = getIntent().getExtras();
		// A null extras bundle or a missing key leads to the toast and finish, and requestProfile
		// is not called.
		if (args == null || !args.containsKey(KEY_TITLE)
				|| !args.containsKey(KEY_ACCOUNT)) {
			DialogUtils.showToast(getApplicationContext(),
					getString(R.string.error_missing_parameter));
			finish();
		} else {
			setTitle(args.getString(KEY_TITLE));
			setBtnLeft(R.drawable.btn_back, this);

			account = args.getString(KEY_ACCOUNT);
			findViewById(R.id.mine_user_center_submit).setOnClickListener(this);

			// 请求个人联系信息
			requestProfile();
		}
	}

	/**
	 * 请求个人联系信息
	 */
	private void requestProfile() {
		final NoticeListOperate operate = new NoticeListOperate();
		Bundle args = new Bundle();
		// Asks for type 20 entries, and handlerMessage filters the returned items on the same type
		// value.
		args.putString("type", "20");
		operate.request(getApplicationContext(), args, new BaseOperate.OperateCallback() {

			@Override
			public void onFinished() {
				if (operate != null) {
					getHandler().sendMessage(
							getHandler().obtainMessage(MSG_LOAD_PROFILE,
									operate));
				}
			}
		});
	}

	/**
	 * 绑定个人联系信息
	 * 
	 * @param item
	 */
	private void bindProfile(JSONObject item) {
		// Fills the avatar, name, account, signature and description views from the item, using
		// optString so that absent keys give empty text.
		ImageLoader.getInstance().displayImage(getApplicationContext(),
				(ImageView) findViewById(R.id.mine_avatar),
				item.optString("avatar"));
		((TextView) findViewById(R.id.mine_name)).setText(item
				.optString("name"));
		((TextView) findViewById(R.id.mine_account)).setText(item
				.optString("account"));
		((TextView) findViewById(R.id.mine_sign)).setText(item
				.optString("signature"));
		((TextView) findViewById(R.id.mine_authentication)).setText(item
				.optString("description"));
		// Stores the bound name and avatar through ServiceAccountPrefs.saveKefuInfo.
		ServiceAccountPrefs.getInstance().saveKefuInfo(this,
				item.optString("name"), item.optString("avatar"));
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_PROFILE:
			NoticeListOperate operate = (NoticeListOperate) msg.obj;
			// Binding happens only when verifyLoginAndToast returns true.
			if (operate.verifyLoginAndToast(getApplicationContext())) {
				ArrayList<JSONObject> items = operate.getItems();
				// A null list is skipped. Only the first item with type 20 is bound. If none
				// matches, the profile views keep whatever the layout shows.
				if (items != null) {
					int count = items.size();
					for (int i = 0; i < count; i++) {
						if (items.get(i).optInt("type") == 20) {
							bindProfile(items.get(i));
							break;
						}
					}
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;

		case R.id.mine_user_center_submit:// 企业中心的联系客服按钮
			// fetchKefuInfo is called with empty string arguments and the activity handler. Its
			// callback opens the chat with the returned jid and default info, chat_type fixed at 3
			// rather than the chatType it receives, and the current screen title as nick_name.
			ServiceAccountPrefs.getInstance().fetchKefuInfo(this, "", "", "","",
					getHandler(), new ServiceAccountPrefs.KefuInfoCallback() {

						@Override
						public void onKefuInfoReceived(String jid,
								int chatType, String defaultInfo, String name) {
							Bundle extras = new Bundle();
							extras.putString("jid", jid);
							extras.putInt("chat_type", 3);
							extras.putString("default_info",
									defaultInfo);
							extras.putString("nick_name",
									getTitleStr());
							startOtherActivity(ImChatActivity.class, extras);
						}
					});
			break;
		}
	}

}
