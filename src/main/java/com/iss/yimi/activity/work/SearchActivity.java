/*
 * Runs a two-step job search on top of BaseSearchActivity. Typing, or pressing the search key,
 * calls search, and the JobAndCompanyListRequest reply handled under SEARCH_REQUEST fills keyList
 * with suggestions. Tapping a suggestion puts its qiye_id or job_name in pendingBundle and loads
 * page 1 of the work list. The JobListRequest reply under WORK_LIST_REQUEST appends to workItems
 * in the inherited listView and decides whether more pages can load. pendingBundle holds the
 * current query, which onRefresh and onLoadMore resend with only "page" changed.
 */
package com.iss.yimi.activity.work;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.adapter.SearchKeyAdapter;
import com.iss.yimi.activity.work.request.JobAndCompanyListRequest;
import com.iss.yimi.activity.work.request.JobListRequest;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchActivity extends BaseSearchActivity {

	private EditText searchKeyEdit = null;

	private XListView keyList = null;

	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and then notified.
	 */
	private ArrayList<JSONObject> keywordItems = null;
	private SearchKeyAdapter keyAdapter = null;

	private TextView jobPromptView = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.v3_work_search_activity);

		initViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (keywordItems != null) {
			keywordItems.clear();
		}
	}

	@Override
	void initViews() {
		// pendingBundle is created before the inherited initViews runs.
		pendingBundle = new Bundle();
		super.initViews();

		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.clear).setVisibility(View.GONE);

		searchKeyEdit = (EditText) findViewById(R.id.search_key);
		searchKeyEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Either the keyboard's search action or an Enter key event triggers search with
				// the trimmed text; returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String key = v.getText().toString().trim();
					search(key);
					return true;
				}
				return false;
			}
		});
		searchKeyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each non-empty change searches again; emptied text only hides the clear button
				// and leaves both lists as they are.
				if (s.length() > 0) {
					search(s.toString());
					findViewById(R.id.clear).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.clear).setVisibility(View.GONE);
				}
			}
		});

		jobPromptView = (TextView) findViewById(R.id.search_job_prompt);

		keywordItems = new ArrayList<JSONObject>();
		keyAdapter = new SearchKeyAdapter(this, keywordItems);

		keyList = (XListView) findViewById(R.id.key_list);
		keyList.setPullRefreshEnable(false);
		keyList.setPullLoadEnable(false);

		keyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 隐藏键盘
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								searchKeyEdit.getWindowToken(), 0);

				// Clearing drops any previous qiye_id or job_name, so the new query holds just one
				// of them.
				pendingBundle.clear();

				keyList.setVisibility(View.GONE);
				// List positions count the list's header rows, which are subtracted.
				JSONObject json = (JSONObject) keyAdapter.getItem(position - keyList.getHeaderViewsCount());

				// Items with qiye_id search by company; every other item searches by its job_name.
				if (json.has("qiye_id")) {
					pendingBundle.putString("qiye_id",
							json.optString("qiye_id"));
				} else {
					pendingBundle.putString("job_name",
							json.optString("job_name"));
				}
				// Page 1 and an empty workItems make the reply start a fresh list.
				pageIndex = 1;
				pendingBundle.putString("page", "" + pageIndex);
				workItems.clear();

				loadWorkList(pendingBundle);
			}
		});

		keyList.setAdapter(keyAdapter);
	}

	@Override
	void onRefresh() {
		pageIndex = 1;
		pendingBundle.putString("page", "" + pageIndex);
		workItems.clear();
		loadWorkList(pendingBundle);
	}

	@Override
	void onLoadMore() {
		// Sends the pageIndex the last reply set through getCurrentPage, with the rest of the
		// query unchanged.
		pendingBundle.putString("page", "" + pageIndex);
		loadWorkList(pendingBundle);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case SEARCH_REQUEST:
			JobAndCompanyListRequest jobAndCompanyListRequest = (JobAndCompanyListRequest) msg.obj;
			if (!jobAndCompanyListRequest.isSuccess()) {
				if (jobAndCompanyListRequest != null) {
					DialogUtils.showToast(this,
							jobAndCompanyListRequest.getErrorMessage());
				}
				break;
			}
			// Suggestions replace the job list; when there are none, the keyword prompt shows
			// instead.
			listView.setVisibility(View.GONE);
			if (jobAndCompanyListRequest.getItems().size() > 0) {
				jobPromptView.setVisibility(View.GONE);
				keyList.setVisibility(View.VISIBLE);
			} else {
				jobPromptView.setVisibility(View.VISIBLE);
				jobPromptView
						.setText(getString(R.string.v4_work_search_key_prompt));

				keyList.setVisibility(View.GONE);
			}

			keywordItems.clear();
			keywordItems.addAll(jobAndCompanyListRequest.getItems());
			keyAdapter.notifyDataSetChanged();

			break;
		case WORK_LIST_REQUEST:
			JobListRequest jobListRequest = (JobListRequest) msg.obj;
			// On failure only the load-more state ends; the refresh state finishes only on
			// success.
			if (!jobListRequest.checkResult(getApplicationContext())) {
				finishLoadMore();
				break;
			}
			finishRefresh();
			workItems.addAll(jobListRequest.getItems());

			adapter.notifyDataSetChanged();

			// Only the first page decides between the list and the no-result prompt, and it also
			// hides the suggestions.
			if (pageIndex == 1) {
				if (workItems.size() > 0) {
					listView.setVisibility(View.VISIBLE);

					jobPromptView.setVisibility(View.GONE);
				} else {// 提示没有结果
					listView.setVisibility(View.GONE);

					jobPromptView.setVisibility(View.VISIBLE);
					jobPromptView
							.setText(getString(R.string.v4_work_search_job_prompt));
				}

				keyList.setVisibility(View.GONE);
			}

			pageIndex = jobListRequest.getCurrentPage();

			// Loading more stays enabled while fewer jobs are shown than the total: 20 shown of 45
			// enables it, 45 of 45 disables it.
			if (adapter.getCount() < jobListRequest.getJobCounts()) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			searchKeyEdit.setText("");

			keyList.setVisibility(View.GONE);
			keywordItems.clear();
			break;

		case R.id.cancel:
			finish();
			break;

		}
	}
}
