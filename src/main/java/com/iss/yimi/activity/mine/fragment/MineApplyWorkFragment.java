/*
 * Shows the user's applied-work list in a pinned-section pull list, loading pages lazily. The
 * first page is requested only once both the view exists and the fragment is visible.
 * Pull-to-refresh restarts at page 1, and load-more asks for the next page. Each request carries a
 * serial number, and its reply comes back through the base fragment's handler to handlerMessage.
 * That method drops stale replies, merges rows into items, and moves page forward, or to -1 when
 * all rows are in.
 */
package com.iss.yimi.activity.mine.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.mine.ApplyWorkDetailActivity;
import com.iss.yimi.activity.work.adapter.ApplyWorkAdapter;
import com.iss.yimi.activity.work.request.AppliedWorkListRequest;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.model.ApplyWorkItem;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.widget.xlistview.PinnedSectionListView;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

public class MineApplyWorkFragment extends BaseFragment {
	
	private final int loadWhat = 10000;
	private ApplyWorkAdapter adapter = null;
	private PinnedSectionListView listView;
	private ArrayList<ApplyWorkItem> items = null;
	private boolean loaded = false;
	private boolean viewCreated = false;
	private boolean visible = false;
	/**
	 * Next page to request: 1 restarts from the top, and -1 means everything is loaded, so
	 * loadNextPage does nothing until a refresh resets it.
	 */
	private int page = 1;
	private int loadedCount = 0; // 已经加载的条目数量
	/**
	 * Bumped for each request and sent back as arg1, so only the newest reply is applied.
	 */
	private int requestSerial = 0;
	
	public MineApplyWorkFragment() {
		super();
	}
	
	public static MineApplyWorkFragment newInstance() {
		MineApplyWorkFragment frag = new MineApplyWorkFragment();
		Bundle bundle = new Bundle();
		frag.setArguments(bundle);
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mine_apply_work_fragment, container,
				false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView(getView());
		viewCreated = true;
		// This is the lazy first load. Whichever of this method and setUserVisibleHint sees both
		// flags first triggers it, and loaded stops the other from loading again.
		if (visible && !loaded) {
			loaded = true;
			loadNextPage();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (items != null) {
			items.clear();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		this.visible = isVisibleToUser;
		if (viewCreated && isVisibleToUser && !loaded) {
			loaded = true;
			loadNextPage();
		}
	}
	
	private void initView(View v) {
		listView = (PinnedSectionListView) v.findViewById(R.id.list);
		items = new ArrayList<ApplyWorkItem>();
		adapter = new ApplyWorkAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						// Positions count the list's header views, so they are subtracted before
						// reading the adapter.
						ApplyWorkItem item = (ApplyWorkItem) adapter
								.getItem(position
										- listView.getHeaderViewsCount());
						// 类型 0 的条目不打开详情
						if (item.getType() != 0) {
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("apply_work_item",
									item);
							MineApplyWorkFragment.this
									.startActivityWithBundle(
											ApplyWorkDetailActivity.class,
											bundle);
						}
					}
				});
		listView.setXListViewListener(new XListView.XListViewListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				loadNextPage();
			}
			
			@Override
			public void onLoadMore() {
				loadNextPage();
			}
		});
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a reply shows that rows remain.
		listView.setPullLoadEnable(false);
	}
	
	private void loadNextPage() {
		String groupName = null;
		if (page >= 0) {
			showLoadingMore(true);
			final int serial = ++requestSerial;
			final AppliedWorkListRequest workRequest = new AppliedWorkListRequest();
			Bundle bundle = new Bundle();
			bundle.putString("page", String.valueOf(page));
			// For later pages, the group name of the last shown item is passed to the request
			// along with the page number.
			if (page != 1) {
				if (items != null && items.size() > 0) {
					groupName = items.get(items.size() - 1).getGroup_name();
				}
			}
			workRequest.request(getActivity().getApplicationContext(), bundle,
					groupName, new BaseOperate.OperateCallback() {
						
						@Override
						public void onFinished() {
							if (workRequest != null) {
								getHandler()
										.sendMessage(
												getHandler().obtainMessage(
														loadWhat, serial, 0, workRequest));
							}
						}
					});
		}
	}
	
	public void showLoadingMore(boolean visible) {
		showLoadingView(visible, null);
	}
	
	public void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
				System.currentTimeMillis()));
	}
	
	public void finishRefreshNoMore() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}
	
	public void showLoadingView(boolean visible, String msg) {
		try {
			// If the fragment has no view any more, the NullPointerException is caught and printed
			// instead of crashing.
			View loadView = getView().findViewById(R.id.loading_more);
			if (visible) {
				loadView.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmptyString(msg)) {
					((TextView) this.getView().findViewById(
							R.id.include_loading_more_txt)).setText(msg);
				}
			} else {
				loadView.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
			case loadWhat:
				// A reply for an older request is ignored. For example, if a load-more with serial
				// 3 is still running when a refresh sends serial 4, the serial-3 reply is dropped.
				if (msg.arg1 != requestSerial) {
					return;
				}
				showLoadingMore(false);
				AppliedWorkListRequest request = (AppliedWorkListRequest) msg.obj;
				// A failed reply stops both spinners and turns load-more off.
				if (!request.isSuccess(getActivity().getApplicationContext())) {
					finishRefreshNoMore();
					return;
				}
				finishRefresh();
				// A first-page reply replaces the list, which is how a refresh clears old rows.
				if (page == 1) {
					items.clear();
					loadedCount = 0;
				}
				if (request.getItems() != null && request.getItems().size() != 0) {
					loadedCount += request.getSize();
					items.addAll(request.getItems());
					// All rows are in once the summed page sizes reach the server's count. With
					// count 25 and pages of 10, 10 and 5, loadedCount reaches 25 on page 3 and
					// page becomes -1.
					if (loadedCount == request.getCount()) {
						page = -1;
						listView.setPullLoadEnable(false);
					} else {
						page++;
						listView.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				} else {
					// An empty page also marks the end.
					page = -1;
					listView.setPullLoadEnable(false);
				}
				break;
		}
	}
	
}
