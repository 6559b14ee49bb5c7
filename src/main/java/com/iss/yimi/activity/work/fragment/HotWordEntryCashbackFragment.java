/*
 * Shows a paged, pull-to-refresh job list from WorkHomeLoader in a pinned-section list, next to a
 * WorkCategoryFilter that is given the same items list. The first page loads once, after the views
 * exist and the fragment is visible, whichever happens last. Pull-up fetches the next page, while
 * pull-down or a filter change restarts at page 1. handlerMessage hands each successful reply to
 * the filter first, then fills items, advances or ends paging, and toggles the no-result layout. A
 * display flag from the reply goes to callback, or waits in pendingState and pendingText until
 * setCallbackofDescription is called.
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
import com.iss.yimi.activity.work.WorkCategoryFilter;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.activity.work.adapter.WorkListAdapter;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.activity.work.request.WorkHomeLoader;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.widget.xlistview.XPinnedSectionListView;

import java.util.ArrayList;

public class HotWordEntryCashbackFragment extends BaseFragment {

	private LinearLayout noResultLayout, promptLayout;
	private TextView noResultPrompt;
	private Bundle args;
	/**
	 * Message what for loader replies; because it is final with a constant initializer, it can be
	 * a case label in handlerMessage.
	 */
	private final int requestCode = 20100;
	/**
	 * loaded keeps the automatic first load to a single run; created and visibleToUser track its
	 * two preconditions.
	 */
	private boolean loaded = false, created = false, visibleToUser = false;
	private XPinnedSectionListView listView;
	/**
	 * Builds the category filter view over this list and reports filter changes through a
	 * FilterListener.
	 */
	WorkCategoryFilter listHelper;
	private WorkListAdapter adapter = null;
	private ArrayList<WorkItem> items = null;
	/**
	 * Next page to request, or -1 once all jobs are loaded, which turns loadData into a no-op
	 * until page is reset to 1.
	 */
	private int page = 1;
	public ResultCallback callback = null;
	/**
	 * Only ever -1 or 1; 1 means a reply asked for the description while callback was still null.
	 */
	public int pendingState = -1;
	public String pendingText="";

	public static HotWordEntryCashbackFragment newInstance(Bundle args) {
		HotWordEntryCashbackFragment f = new HotWordEntryCashbackFragment();
		Bundle b = new Bundle();
		b.putBundle("key", args);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			args = getArguments().getBundle("key");
		} else {
			// Restoring args from saved state keeps the filter and page keys written into it
			// earlier.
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
		return inflater.inflate(R.layout.hot_wordswithsearch_fragment,
				container, false);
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
		if (items != null) {
			items.clear();
		}
	}


	public void setCallbackofDescription(final ResultCallback callback) {
		this.callback = callback;
		// A description request that came before the callback is delivered now.
		if (pendingState == 1) {
			callback.onResult(pendingState, pendingText);
		}
	}

	/**
	 * Replaces both the list and the empty layout with the prompt layout.
	 */
	public void showLoadingState() {
		noResultLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		promptLayout.setVisibility(View.VISIBLE);
	}

	private void initViews(View view) {
		noResultLayout = (LinearLayout) view.findViewById(R.id.result_no_item);
		promptLayout = (LinearLayout) view.findViewById(R.id.prompt);
		noResultPrompt = (TextView) view
				.findViewById(R.id.result_no_item_prompt);

		listView = (XPinnedSectionListView) view.findViewById(R.id.list);

		items = new ArrayList<WorkItem>();
		adapter = new WorkListAdapter(getActivity(), items);
		listView.setAdapter(adapter);

		// The filter receives the same items list that the adapter reads.
		listHelper = new WorkCategoryFilter(getActivity(), getView(), listView,
				items);
		WorkCategoryFilter.FilterListener filterListener = new WorkCategoryFilter.FilterListener() {

			// 1: refresh the list, 2: reload with the given filter values
			@Override
			public void onFilterAction(int action, Bundle b) {

				if (action == 1) {
					adapter.notifyDataSetChanged();
				} else if (action == 2) {
					// A new filter restarts paging, so the reply replaces the list instead of
					// appending.
					page = 1;
					if (b != null) {
						// The three filter keys are removed first so a filter missing from b does
						// not linger in the request; b then adds its values.
						args.remove("district_id");
						args.remove("tag_id");
						args.remove("req_sex");
						args.putAll(b);
					}

					loadData();
				}
			}
		};

		listHelper.setCommand(filterListener);
		listHelper.createCategoryView();

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts any header views so the position indexes the adapter's items.
				WorkItem item = (WorkItem) adapter.getItem(position
						- listView.getHeaderViewsCount());

				Bundle b = new Bundle();
				b.putString("job_id", item.getJob().getJob_id());
				b.putString("company_id", item.getQiye_id());// 企业ID
				b.putString("company_name", item.getQiye_nick());// 企业昵称

				startActivityWithBundle(WorkDetailActivityV6.class, b);
			}
		});

		listView.setXListViewListener(new XPinnedSectionListView.PinnedRefreshListener() {

			@Override
			public void onRefresh() {
				// Also reopens paging after it reached -1.
				page = 1;
				loadData();
			}

			@Override
			public void onLoadMore() {
				loadData();
			}

			@Override
			public void onScrollEnd() {

			}
		});

	}

	public void onRefreshComplete() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate(
				"yyyy-MM-dd HH:mm", System
						.currentTimeMillis()));
	}

	/**
	 * On failure, stops the animations and disables pull-up, so only pull-down refresh can retry.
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
		// args is reused as the request parameters, so each call overwrites the previous page key.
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
				listHelper.fillData(b);
				if (b.getIsDisplay() == 1) {
					if (callback != null) {
						LogUtils.e("HotWordEntryCashbackFragment",
								"getIsDisplay 231");
						callback.onResult(b.getIsDisplay(), b.getExplainApi());
					} else {
						LogUtils.e("HotWordEntryCashbackFragment",
								"getIsDisplay 236");
						pendingState = b.getIsDisplay();
						pendingText = b.getExplainApi();
					}
				}
				if (page == 1) {
					items.clear();
				}
				page = b.getCurrentPage();

				onRefreshComplete();
				items.addAll(b.getWorks());
				adapter.notifyDataSetChanged();

				// Example: 12 jobs in pages of 10 gives page 2 after the first reply (10 < 12);
				// the second reply brings the size to 12, so page becomes -1 and pull-up is turned
				// off.
				if (items.size() < b.getJobCounts() && page > 0) {
					page++;
				} else {
					page = -1;
				}

				// An empty result shows the fixed prompt, and the list's own visibility is left
				// unchanged here.
				if (items.size() == 0) {
					noResultLayout.setVisibility(View.VISIBLE);
					noResultPrompt.setText("没有找到合适的职位\n换个条件试试吧！");
				} else {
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
				// Error 5008 shows the server message in the no-result layout; any other error is
				// shown as a toast.
				case 5008:
					noResultLayout.setVisibility(View.VISIBLE);
					noResultPrompt.setText(b.getErrorMessage());
					break;
				default:
					DialogUtils.showToast(getActivity()
							.getApplicationContext(), b.getErrorMessage());
					break;
				}
			}
			break;
		}
	}
}
