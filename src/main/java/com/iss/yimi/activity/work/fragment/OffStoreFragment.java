/*
 * Shows a paged list of store entries fetched with WorkPageRequest, loading the first page only
 * once the view exists and the fragment is visible; the dataLoaded flag keeps those two triggers
 * from both firing a request. Replies come back through handlerMessage, matched by requestCode,
 * and drive the shared page counter: 1 means the reply replaces the list, a later number is the
 * next page to fetch, and -1 means no more pages. A description status carried by a reply goes to
 * the callback, or is stored until setCallbackofDescription supplies one.
 */
package com.iss.yimi.activity.work.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.adapter.OfflineStoreAdapter;
import com.iss.yimi.activity.work.util.ResultCallback;
import com.iss.yimi.activity.work.request.WorkPageRequest;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import net.tsz.afinal.g.c;

import org.json.JSONObject;

/**
 * 门店
 */
public class OffStoreFragment extends BaseFragment {
	/**
	 * Tags WorkPageRequest replies so handlerMessage can tell them apart from other messages on
	 * the shared handler.
	 */
	private final int requestCode = 20100;

	// 内容
	private LinearLayout emptyView;
	private XListView listView;
	// 数据
	private boolean dataLoaded = false;// 数据是否已经加载过
	private boolean viewCreated = false;// 视图是否创建完毕
	private boolean visibleToUser = false;// 用户是否可见
	private OfflineStoreAdapter adapter = null;
	private ArrayList<JSONObject> items;
	/**
	 * Next page to request; 1 makes the reply clear the list first, and -1 marks the end, after
	 * which loadPage sends nothing.
	 */
	private int page = 1;
	/**
	 * Caller's parameters, sent as-is with every request; loadPage writes the current "page" into
	 * this same bundle before each send.
	 */
	private Bundle arguments;

	/**
	 * Fragment内容回调
	 */
	public ResultCallback callback = null;
	/**
	 * Keeps a description result (status 1 with its text) that arrived before any callback was
	 * registered, so it can be replayed later.
	 */
	public int status = -1;
	public String statusMessage = "";

	/**
	 * Returns a new instance of this fragment wrapping the given arguments.
	 */
	public static OffStoreFragment newInstance(Bundle arguments) {
		// The caller's bundle is nested under "key" so onCreate and onSaveInstanceState can
		// restore and save it as one unit.
		OffStoreFragment fragment = new OffStoreFragment();
		Bundle bundle = new Bundle();
		bundle.putBundle("key", arguments);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			arguments = getArguments().getBundle("key");
		} else {
			arguments = savedInstanceState.getBundle("key");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBundle("key", arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.hot_words_store, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		viewCreated = true;
		// A recreated view starts with an empty list, so its data is loaded again from page 1.
		dataLoaded = false;
		page = 1;
		// Loads now only if the fragment is already visible; otherwise setUserVisibleHint starts
		// the load when it becomes visible.
		if (visibleToUser && !dataLoaded) {
			dataLoaded = true;
			loadPage();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.visibleToUser = isVisibleToUser;
		// The hint can arrive before the view exists; in that case viewCreated is false and
		// onActivityCreated does the load instead.
		if (viewCreated && visibleToUser) {
			if (!dataLoaded) {
				dataLoaded = true;
				loadPage();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (items != null) {
			items.clear();
		}
	}
	/**隐藏界面*/
	public void hideContent(){
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	private void initViews(View view) {
		emptyView = (LinearLayout) view.findViewById(R.id.result_no_item);
		listView = (XListView) view.findViewById(R.id.list);

		items = new ArrayList<JSONObject>();
		adapter = new OfflineStoreAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a successful reply reports a next page.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject item = (JSONObject) adapter.getItem(position
						- listView.getHeaderViewsCount());
				Bundle bundle = new Bundle();
			}
		});
		listView.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the reply replace the list, and also allows loading again
				// after page reached -1.
				page = 1;
				loadPage();
			}

			@Override
			public void onLoadMore() {
				// Uses the page number handlerMessage already advanced after the previous reply.
				loadPage();
			}
		});
	}

	public void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
				System.currentTimeMillis()));
	}

	public void finishLoadMore() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// After a failure, load-more stays on only if a later page was pending; page 1 or -1 turns
		// it off.
		listView.setPullLoadEnable(page > 1);
	}

	private void loadPage() {
		if (page >= 0) {
			arguments.putString("page", String.valueOf(page));
			new WorkPageRequest().request(getActivity()
					.getApplicationContext(), arguments, getHandler(),
					requestCode);
		}
	}

	public void setCallbackofDescription(ResultCallback callback) {
		this.callback = callback;
        // Replays a stored description result to the newly set callback; only status 1 is ever
        // stored.
        if (status == 1) {
			callback.onResult(status, statusMessage);
		}
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case requestCode:
			WorkPageRequest request = (WorkPageRequest) msg.obj;
			if (request.isSuccess()) {
                if (request.getIsDisplay() == 1) {
					// 一些工作简介
					if(callback != null){
						callback.onResult(request.getIsDisplay(), request.getExplainApi());
					}else{
						status = request.getIsDisplay();
						statusMessage = request.getExplainApi();
					}
				}
				// The clear is decided by the page that was requested, before page is overwritten
				// with the page the reply reports.
				if (page == 1) {
					items.clear();
				}
				page = request.getPage();
				finishRefresh();
				items.addAll(c.a(request.getDataList()));
				adapter.notifyDataSetChanged();
				// Example: a reply for page 2 with a next page sets page to 3; without one, page
				// becomes -1 and load-more is switched off below.
				if (request.getHasNextPage()) {
					page++;
				} else {
					page = -1;
				}
				// 无数据展示内容
				if (items.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				if (page < 0) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}
			} else {
				// On failure page is left unchanged, so the next refresh or load-more asks for the
				// same page again.
				finishLoadMore();
				request.getErrorCode();
				DialogUtils.showToast(getActivity().getApplicationContext(),
						request.getErrorMessage());
			}
			break;
		}
	}
}
