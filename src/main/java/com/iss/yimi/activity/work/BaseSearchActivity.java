/*
 * Base class for job-search screens. initViews picks the city code, first from a stored preference
 * and otherwise from the current location, then binds a paging list to a shared WorkItem list and
 * sends load-more and row taps to hooks that subclasses override. Search and work-list requests
 * both send that city code. When a request finishes, the request object is posted to the activity
 * handler, with the caller's code as the message's what, so a subclass must handle SEARCH_REQUEST
 * and WORK_LIST_REQUEST there. initViews must run before any request or the finish methods, since
 * they rely on cityCode and listView.
 */
package com.iss.yimi.activity.work;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.work.adapter.WorkListAdapter;
import com.iss.yimi.activity.work.request.JobAndCompanyListRequest;
import com.iss.yimi.activity.work.request.JobListRequest;
import com.iss.yimi.db.model.City;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.widget.xlistview.XListView;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;

public class BaseSearchActivity extends BaseActivity implements View.OnClickListener {
	public static final int SEARCH_REQUEST = 10000;
	public static final int WORK_LIST_REQUEST = 10001;
	public static final int REQUEST_CODE_RESERVED = 10002;

	XListView listView = null;
	WorkListAdapter adapter = null;
	ArrayList<WorkItem> workItems = null;

	Bundle pendingBundle = null;
	int pageIndex = 1;

	/**
	 * Stays empty until initViews sets it; every request sends it under the "city" key.
	 */
	private String cityCode = "";

	void initViews() {
		cityCode = PrefsStore.getInstance().getString("hope_location_city_code", "");

		// The location lookup runs only when no preference is stored; if findCity returns null,
		// the code stays empty.
		if (StringUtils.isEmptyString(cityCode)) {
			City city = LocationHelper.getInstance().findCity(getApplicationContext());
			if (city != null) {
				cityCode = city.getCityID();
			}
		}

		workItems = new ArrayList<>();
		// The adapter is built on this same list instance, so whatever subclasses put into
		// workItems is what the list shows.
		adapter = new WorkListAdapter(this, workItems);

		listView = (XListView) findViewById(R.id.list);

		listView.setAdapter(adapter);

		// Only load-more paging is active; onRefresh is reached only if a subclass turns
		// pull-refresh back on.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				BaseSearchActivity.this.onRefresh();
			}

			@Override
			public void onLoadMore() {
				BaseSearchActivity.this.onLoadMore();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows, so headers are subtracted first; with one header,
				// tapping position 1 opens item 0.
				WorkItem item = adapter.getItem(position - listView.getHeaderViewsCount());
				openWorkDetail(item);
			}
		});
	}

	void search(String keyword) {
		loadSearchResult(SEARCH_REQUEST, keyword);
	}

	void loadSearchResult(final int what, String keyword) {
		final JobAndCompanyListRequest request = new JobAndCompanyListRequest();
		Bundle bundle = new Bundle();
		bundle.putString("search_key", keyword);
		bundle.putString("city", cityCode);

		// The result arrives asynchronously, through the handler, not as a return value.
		request.request(getApplicationContext(), bundle, new OperateCallback() {

			@Override
			public void onFinished() {
				if (request != null) {
					// The message carries the caller's code as what and the finished request as
					// obj, for the subclass handler to read.
					getHandler().sendMessage(getHandler().obtainMessage(what, request));
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (workItems != null) {
			workItems.clear();
		}
	}

	void loadWorkList(Bundle bundle) {
		requestWorkList(WORK_LIST_REQUEST, bundle);
	}

	void requestWorkList(final int what, Bundle bundle) {
		final JobListRequest request = new JobListRequest();
		// Writes the city into the caller's own bundle, replacing any "city" value already there.
		bundle.putString("city", cityCode);
		request.request(getApplicationContext(), bundle, new OperateCallback() {

			@Override
			public void onFinished() {
				if (request != null) {
					getHandler().sendMessage(getHandler().obtainMessage(what, request));
				}
			}
		});
	}

	/**
	 * Empty hooks that subclasses override to reload or fetch the next page.
	 */
	void onRefresh() {

	}

	void onLoadMore() {

	}

	void openWorkDetail(WorkItem item) {
		Bundle bundle = new Bundle();
		// Expects the item to have a job attached, since getJob() is dereferenced directly.
		bundle.putString("job_id", item.getJob().getJob_id());
		bundle.putString("company_id", item.getQiye_id());
		bundle.putString("company_name", item.getQiye_nick());
		startOtherActivity(WorkDetailActivityV6.class, bundle);
	}

	public void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the refresh time as the current time in "MM-dd HH:mm" form, for example "03-07
		// 14:05".
		listView.setRefreshTime(FormatDataUtils.formatDate("MM-dd HH:mm", System.currentTimeMillis()));
	}

	public void finishLoadMore() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Unlike finishRefresh, this also turns off load-more, so no further pages are requested.
		listView.setPullLoadEnable(false);
	}

	@Override
	public void onClick(View v) {

	}
}
