/*
 * Shows a paged, pull-to-refresh list of job items fetched through WorkHomeLoader, under a header
 * whose text can come from ConfigCache. The first page loads once, after the views exist
 * (onActivityCreated) and the fragment is visible (setUserVisibleHint), whichever happens last.
 * Pull-up fetches the next page and pull-down restarts at page 1. handlerMessage receives each
 * reply, fills the shared items list, advances or ends paging, and switches between the list and
 * the no-result layout. A display flag from the reply goes to callback, or waits in pendingState
 * and pendingText until setCallbackofDescription supplies one.
 */
package com.iss.yimi.activity.work.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.activity.work.adapter.WorkChargeAdapter;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.activity.work.request.WorkHomeLoader;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.ConfigCache;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.widget.xlistview.XListView;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;

public class HotWordChargeFragment extends BaseFragment {

	private LinearLayout noResultLayout, promptLayout;
	private TextView noResultPrompt;
	private Bundle args;
	/**
	 * Message what for loader replies; because it is final with a constant initializer, it can
	 * serve as a case label in handlerMessage.
	 */
	private final int requestCode = 20100;
	/**
	 * loaded makes the automatic first load run once; created and visibleToUser record which of
	 * its two preconditions has been met.
	 */
	private boolean loaded = false, created = false, visibleToUser = false;
	private XListView listView;
	private WorkChargeAdapter adapter = null;
	private ArrayList<WorkItem> items = null;
	/**
	 * Next page to request; it becomes -1 once every job is loaded, which makes loadData do
	 * nothing until a refresh sets it back to 1.
	 */
	private int page = 1;
	public ResultCallback callback = null;
	/**
	 * Set to 1 when a reply asked for the description before any callback existed; it only ever
	 * holds -1 or 1.
	 */
	public int pendingState = -1;
	public String pendingText="";

	/**
	 * Wraps the caller's bundle under "key" for onCreate; that same bundle later carries the
	 * request parameters.
	 */
	public static HotWordChargeFragment newInstance(Bundle args) {
		HotWordChargeFragment f = new HotWordChargeFragment();
		Bundle b = new Bundle();
		b.putBundle("key", args);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the bundle saved in onSaveInstanceState is used, so keys added later,
		// such as page, carry over.
		if (savedInstanceState == null) {
			args = getArguments().getBundle("key");
		} else {
			args = savedInstanceState.getBundle("key");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("key", args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hot_words_charge_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		created = true;
		if (visibleToUser && loaded == false) {
			loaded = true;
			loadData();
		}
	}

	// Loads the first page only once, when the views exist and the page is visible.
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.visibleToUser = isVisibleToUser;
		if (created == true && visibleToUser == true && loaded == false) {
			loaded = true;
			loadData();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(items!=null){
			items.clear();
		}
	}
	/**
	 * A description request that arrived before this call is replayed at once to the new callback.
	 */
	public void setCallbackofDescription(final ResultCallback callback) {
		this.callback=callback;
		if(pendingState==1){
			callback.onResult(pendingState, pendingText);
		}
	}

	private void initViews(View view) {
		noResultLayout = (LinearLayout) view.findViewById(R.id.result_no_item);
		promptLayout = (LinearLayout) view.findViewById(R.id.prompt);
		noResultPrompt = (TextView) view
				.findViewById(R.id.result_no_item_prompt);

		listView = (XListView) view.findViewById(R.id.list);
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.hot_words_charge_header_layout, null);

		String configString2 = ConfigCache
				.getInstruction2("3");

		// The header keeps its layout text unless the config string is non-empty.
		if (!StringUtils.isEmptyString(configString2)) {
			View info = header.findViewById(R.id.info);
			if(null != info && info instanceof TextView){
				((TextView)info).setText(configString2);
			}
		}
		// The header is added as non-selectable and shifts every list position by one, which the
		// click handler subtracts.
		listView.addHeaderView(header, null, false);
		items = new ArrayList<WorkItem>();
		adapter = new WorkChargeAdapter(getActivity(), items);

		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With one header, a tap at list position 1 maps to adapter index 0.
				WorkItem item = (WorkItem) adapter.getItem(position
						- listView.getHeaderViewsCount());

				Bundle b = new Bundle();
				b.putString("job_id", item.getJob().getJob_id());
				b.putString("company_id", item.getQiye_id());// 企业ID
				b.putString("company_name", item.getQiye_nick());// 企业昵称
				startActivityWithBundle(WorkDetailActivityV6.class, b);
			}
		});

		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting to 1 also reopens paging after it ended at -1; the old items stay on
				// screen until the reply clears them.
				page = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {
				loadData();
			}
		});
		// Stays hidden until a load returns at least one item or fails with a toast.
		listView.setVisibility(View.GONE);
	}

	public void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate(
				"yyyy-MM-dd HH:mm", System
						.currentTimeMillis()));
	}

	/**
	 * Used on failure: stops the animations and turns off pull-up, leaving pull-down refresh as
	 * the way to retry from page 1.
	 */
	public void onLoadComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	// A negative page means there is nothing more to load.
	private void loadData() {
		if (page < 0)
			return;
		args.putString("page", String.valueOf(page));
		new WorkHomeLoader().load(getActivity().getApplicationContext(), args,
				getHandler(), requestCode);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case requestCode:
			WorkHomeLoader b = (WorkHomeLoader) msg.obj;
			if (b.isSuccess()) {
				if(b.getIsDisplay()==1){
					if(callback!=null){
						LogUtils.e("HotWordChargeFragment", "getIsDisplay 231");
						callback.onResult(b.getIsDisplay(), b.getExplainApi());
					}else{
						LogUtils.e("HotWordChargeFragment", "getIsDisplay 236");
						pendingState=b.getIsDisplay() ;
						pendingText=b.getExplainApi();
					}
				}
				// page still holds the page that was requested, so a first-page reply replaces the
				// list instead of appending to it.
				if (page == 1) {
					items.clear();
				}
				page = b.getCurrentPage();

				onRefreshComplete();
				items.addAll(b.getWorks());
				adapter.notifyDataSetChanged();

				// Example: 25 jobs in pages of 10 gives page 2 after the first reply (10 < 25) and
				// page 3 after the second (20 < 25). The third reply brings the size to 25, which
				// is not below 25, so page becomes -1. A non-positive current page from the server
				// also ends paging.
				if (items.size() < b.getJobCounts() && page > 0) {
					page++;
				} else {
					page = -1;
				}

				if (items.size() == 0) {
					listView.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
					 if (b.getExistOverdueWork() == 1) {
						 noResultPrompt.setText(getActivity().getString(
										R.string.today_interview_all_expired));
					} else {
						noResultPrompt.setText(getActivity().getString(
										R.string.today_no_interview));
					}
				} else {
					// The charge prompt dialog appears only the first time a non-empty list is
					// shown, because the flag is cleared before the dialog opens.
					if (PrefsStore.getInstance().getBoolean("frist_work_charge",
							true)) {
						PrefsStore.getInstance().putBoolean("frist_work_charge",
								false);
						DialogUtils.showDialogPromptOfCharge(getActivity());
					}
					listView.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
				}

				if (page < 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			} else {
				onLoadComplete();
				switch (b.getErrorCode()) {
				// Error 5008 is shown in place of the list; any other error keeps the list visible
				// and shows the message as a toast.
				case 5008:
					listView.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
					noResultPrompt.setText(b.getErrorMessage());
					break;

				default:
					listView.setVisibility(View.VISIBLE);
					DialogUtils.showToast(getActivity()
							.getApplicationContext(), b.getErrorMessage());
					break;
				}
			}
			break;
		}
	}

}
