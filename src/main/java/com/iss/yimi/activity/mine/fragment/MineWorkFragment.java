/*
 * Shows the user's work entries in a plain list, loaded lazily the first time the fragment is both
 * visible and has its views built. Only one page is ever fetched: the loader callback posts its
 * result to the base fragment's handler, and handlerMessage fills the list and sets pageNo to -1,
 * which blocks any further load. A loading footer is shown during the request. Returning from a
 * work detail screen can remove the matching row.
 */
package com.iss.yimi.activity.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.activity.work.adapter.WorkListAdapter;
import com.iss.yimi.activity.work.request.WorkPageLoader;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;

public class MineWorkFragment extends BaseFragment {

	private final int REQUEST_CODE_WORK_LIST = 10000;
	private final int REQUEST_CODE_WORK_DETAIL = 20100;
	private final int REQUEST_CODE_WORK_EDIT = 20101;


	private ListView listView;

	private boolean loaded = false;
	/**
	 * Separates "views are built" from "visible", since the visibility hint can arrive before
	 * onActivityCreated.
	 */
	private boolean viewCreated = false;
	private boolean userVisible = false;

	private int pageNo = 1;

	private WorkListAdapter adapter = null;
	/**
	 * Created in initViews, so it is null until the views exist; onDestroy checks for that.
	 */
	private ArrayList<WorkItem> items = null;

	public static MineWorkFragment newInstance() {
		MineWorkFragment fragment = new MineWorkFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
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
		return inflater.inflate(R.layout.mine_work_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		viewCreated = true;

		// Either this method or setUserVisibleHint starts the one load, whichever satisfies both
		// conditions last.
		if (userVisible && !loaded) {
			loaded = true;
			loadWorkList();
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
		userVisible = isVisibleToUser;

		if (viewCreated && isVisibleToUser && !loaded) {
			loaded = true;
			loadWorkList();
		}

	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.list);

		items = new ArrayList<WorkItem>();
		adapter = new WorkListAdapter(getActivity(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				WorkItem entity = (WorkItem) adapter.getItem(position
						- listView.getHeaderViewsCount());

				Bundle bundle = new Bundle();
				bundle.putString("job_id", entity.getJob().getJob_id());

				bundle.putString("company_id", entity.getQiye_id());
				bundle.putString("company_name", entity.getQiye_nick());
				// The raw list position is sent to the detail screen, which returns it as
				// request_position to identify the row to drop.
				bundle.putInt("position", position);
				startActivityForResultWithBundle(WorkDetailActivityV6.class,
						bundle, REQUEST_CODE_WORK_DETAIL);
			}
		});
	}

	private void loadWorkList() {
		// Once a result has been handled pageNo is -1, so later calls do nothing until
		// onActivityResult resets it.
		if (pageNo < 0) {
			return;
		}

		showLoadingMore(true);

		final WorkPageLoader loader = new WorkPageLoader();

		Bundle bundle = new Bundle();

		loader.load(getActivity().getApplicationContext(), bundle, new BaseOperate.OperateCallback() {
			@Override
			public void onFinished() {
				if (loader != null) {
					getHandler().sendMessage(
							getHandler().obtainMessage(REQUEST_CODE_WORK_LIST,
									loader));
				}
			}
		});

	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case REQUEST_CODE_WORK_LIST:
			showLoadingMore(false);
			WorkPageLoader pageLoader = (WorkPageLoader) msg.obj;
			if (pageLoader.verifyLoginAndToast(getActivity()
					.getApplicationContext())) {
				if (pageNo == 1) {
					items.clear();
				}
				// Set to -1 after any verified result, whatever its size, so the list never asks
				// for a second page.
				pageNo = -1;
				items.addAll(pageLoader.getWorks());
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	public void showLoadingMore(boolean b) {
		this.setLoadingMoreVisible(b, null);
	}

	/**
	 * The NullPointerException is caught for when the fragment has no view or lacks the footer;
	 * the text is replaced only if non-empty.
	 */
	public void setLoadingMoreVisible(boolean visiable, String text) {
		try {
			View v = this.getView().findViewById(R.id.loading_more);
			if (visiable) {
				v.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmptyString(text)) {
					TextView tv = (TextView) getView().findViewById(
							R.id.include_loading_more_txt);
					tv.setText(text);
				}
			} else {
				v.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		final Activity activity = getActivity();

		if (resultCode == activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_WORK_EDIT:
				// Resetting to 1 re-arms loadWorkList; no reload is started here.
				pageNo = 1;
				break;
			case REQUEST_CODE_WORK_DETAIL:
				pageNo = 1;
				if (data != null) {
					int position = data.getExtras().getInt("request_position",
							-1);
					// The returned index is used directly on items, and the bounds check ignores a
					// missing (-1) or stale position.
					if (position >= 0 && position < items.size()) {
						items.remove(position);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}
}
