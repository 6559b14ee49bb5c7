/*
 * Shows the signed-in user's recommendation records and a button that opens the recommend screen.
 * Loading waits for both views and visibility, as in the other list fragment. Paging uses a
 * cursor: lastCreateTime, the create_time of the last record, is sent as create_time, and a blank
 * cursor means the first page. requestPage posts the finished BaseOperate to handlerMessage, which
 * updates the fee text, the description callback, the items and load-more. onResume opens login
 * when no login info exists; a successful login reloads, and any other result closes the host
 * activity.
 */
package com.iss.yimi.activity.work.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.PrizeCheckActivity;
import com.iss.yimi.activity.service.TuijianUserActivity;
import com.iss.yimi.activity.work.adapter.RecommendAdapter;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import net.tsz.afinal.g.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordPrizeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code passed when opening the recommend screen.
	 */
	public static int tuijianRequestCode = 20000;

	private Bundle params;

	private final int loadWhat = 20100;
	private final int loginRequestCode = 20101;

	private boolean dataRequested = false;
	private boolean viewCreated = false;
	private boolean visibleToUser = false;

	private RecommendAdapter adapter = null;
	private ArrayList<JSONObject> items = null;

	private XListView listView;

	/**
	 * Cursor for the next page; blank or null means the first page.
	 */
	String lastCreateTime;

	public static HotWordPrizeFragment newInstance(Bundle params) {
		HotWordPrizeFragment f = new HotWordPrizeFragment();

		Bundle args = new Bundle();
		args.putBundle("key", params);

		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			params = getArguments().getBundle("key");
		else
			params = savedInstanceState.getBundle("key");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBundle("key", params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hot_words_prize_fragment, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		viewCreated = true;
		if (visibleToUser && !dataRequested) {
			dataRequested = true;
			requestPage();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Only login results are handled: OK reloads, and any other result code finishes the host
		// activity.
		switch (resultCode) {
			case Activity.RESULT_OK:
				switch (requestCode) {
					case loginRequestCode:
						requestPage();
						break;
				}
				break;
			default:
				switch (requestCode) {
					case loginRequestCode:
						getActivity().finish();
						break;
				}
				break;
		}
	}

	private void bindTuijianButton(View v){
		View tuijian = v.findViewById(R.id.tuijian_button);
		tuijian.setOnClickListener(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 如果是可见的，则加载数据
		visibleToUser = isVisibleToUser;
		if (viewCreated) {
			if (visibleToUser && !dataRequested) {
				dataRequested = true;
				requestPage();
			}
		}
	}

	/*
	 * implements onclick listener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tuijian_button:
				// This local bundle hides the field, so the hot values are read through
				// this.params.
				Bundle params = new Bundle();
				params.putString("hot_id", this.params.getString("hot_id"));
				params.putString("hotName", this.params.getString("hotName"));
				params.putString("recommend_explain",recommendExplain);
				startActivityForResultWithBundle(TuijianUserActivity.class,params,tuijianRequestCode);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so a user who leaves login without signing in reaches the
		// finish path in onActivityResult.
		if (!UserManager.getInstance().hasLoginInfo(getActivity())) {
			startActivityForResultWithBundle(LoginActivity.class, null, loginRequestCode);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (items != null)
			items.clear();
	}

	/*
	 * 如果已经获取了数据，直接将数据同步过去
	 */
	public ResultCallback descriptionCallback = null;
	public void setCallbackofDescription(ResultCallback callback) {
		descriptionCallback = callback;
		// A stored description is replayed only when pendingStatus is 1.
		if (pendingStatus == 1) {
			descriptionCallback.onResult(pendingStatus, pendingMessage);
		}
	}

	public int pendingStatus = -1;
	public String pendingMessage = "";

	private void initViews(View v) {

		listView = (XListView) v.findViewById(R.id.list);
		bindTuijianButton(v);
		items = new ArrayList<JSONObject>();
		adapter = new RecommendAdapter(getActivity(), items);
		listView.setAdapter(adapter);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject item = (JSONObject) adapter.getItem(position-listView.getHeaderViewsCount());
				// Only rows with show_detail 1 open details, with name copied into user_name
				// before the JSON is passed as a string.
				boolean show_detail = item!=null && item.optInt("show_detail", 0)==1;
				if(show_detail){
					Bundle bundle = new Bundle();
					try {item.putOpt("user_name",item.optString("name"));
					} catch (JSONException e) {}
					bundle.putString("item", item.toString());
					startActivityWithBundle(PrizeCheckActivity.class,bundle);
				}
			}
		});
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onLoadMore() {
				requestPage();
			}

			@Override
			public void onRefresh() {
				// Clearing the cursor makes the next request a first page, and handlerMessage then
				// clears items.
				lastCreateTime = "";
				requestPage();
			}
		});
	}

	public void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm", System.currentTimeMillis()));
	}

	public void stopLoadingMore() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	public String recommendExplain = "";
	private void requestPage() {
		Bundle bundle = new Bundle();
		// The first page omits create_time.
		if(!StringUtils.isBlank(lastCreateTime)){
			bundle.putString("create_time", lastCreateTime);
		}
		final BaseOperate operate = new BaseOperate();
		String url = ApiUrls.getUserRecommendUrl();
		operate.fetchData(getActivity(), url,bundle,new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				// The finished operation is sent through the fragment's handler, so the view
				// updates happen in handlerMessage.
				Message msg = getHandler().obtainMessage(loadWhat, operate);
				getHandler().sendMessage(msg);
			}
		});
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case loadWhat:
				BaseOperate operate = (BaseOperate) msg.obj;
				if (!operate.isSuccess()) {
					stopLoadingMore();
					int rtn = operate.getErrorCode();
					DialogUtils.showToast(getActivity().getApplicationContext(), operate.getErrorMessage());
				} else {
					JSONObject json = operate.getJson();
					boolean next_page = json.optInt("next_page",0)==1;
					String description = json.optString("explain_api");
					recommendExplain = json.optString("recommend_explain");
					String recommend_price = json.optString("recommend_price");
					int isDisplay = json.optInt("is_display", 0);
					String message = "";
					JSONArray array = json.optJSONArray("recommend_list");

					if(!StringUtils.isBlank(recommend_price)){
						// For example, a price of "50" gives "推荐好友拿50元"; a blank price gives the
						// fixed text.
						message = String.format("推荐好友拿%s元", recommend_price);
					}else{
						message = "推荐好友可拿钱";
					}

					((TextView) getView().findViewById(R.id.tuijian_fee)).setText(message);
					((TextView) getView().findViewById(R.id.tuijian_conditon)).setText(json.optString("recommend_condition",""));

					// The description is forwarded only when it is non-blank and a callback is
					// set. It is also stored for a callback set later.
					if (!StringUtils.isBlank(description)) {
						pendingStatus = isDisplay;
						pendingMessage = description;
						if (descriptionCallback != null) {
							descriptionCallback.onResult(isDisplay, description);
						}
					}

					// A blank cursor means this reply is a first page. This check must come before
					// the cursor is overwritten below.
					if (StringUtils.isBlank(lastCreateTime))
						items.clear();

					lastCreateTime = "";
					if(array!=null&&array.length()>0){
						// The cursor becomes the last record's create_time. An empty or missing
						// array leaves it blank, so the next request starts from the first page.
						lastCreateTime = array.optJSONObject(array.length()-1).optString("create_time", "");
					}
					stopRefreshing();
					items.addAll(c.a(array));
					adapter.notifyDataSetChanged();
					// The server's next_page flag alone decides whether pull-to-load is on.
					if (!next_page){
						listView.setPullLoadEnable(false);
					}
					else{
						listView.setPullLoadEnable(true);
					}

					// An empty result shows the no-item panel in place of the list.
					if (items.size() == 0) {
						((ViewGroup)getView().findViewById(R.id.result_no_item)).setVisibility(View.VISIBLE);
						((ViewGroup)getView().findViewById(R.id.list)).setVisibility(View.GONE);
					}else{
						((ViewGroup)getView().findViewById(R.id.result_no_item)).setVisibility(View.GONE);
						((ViewGroup)getView().findViewById(R.id.list)).setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
		}
	}
}
