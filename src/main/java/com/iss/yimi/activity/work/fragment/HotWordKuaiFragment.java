/*
 * Shows a paged list of jobs for one day, "today" or "tomorrow" as given by params "day", and
 * loads it only once the fragment has both its views and user visibility. requestPage sends params
 * with the page number to WorkHomeLoader, and the reply comes back to handlerMessage under
 * loadWhat. That handler fills items, advances or ends paging, and shows either the list or an
 * empty-state panel. Filter actions from WorkCategoryFilter and pull-to-refresh reset page to 1
 * and load again. On the today tab, a spacer WorkItem marks where expired interviews begin, and a
 * header appears when the first listed interview has expired. The description text from the loader
 * goes to descriptionCallback, or is held in pendingStatus and pendingMessage until a callback is
 * set.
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
import com.iss.yimi.model.Job;
import com.iss.yimi.model.WorkItem;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.widget.xlistview.XPinnedSectionListView;

import java.util.ArrayList;

public class HotWordKuaiFragment extends BaseFragment{
	private Bundle params;
	
	/**
	 * Message code that ties the loader's reply to the case in handlerMessage.
	 */
	private final int loadWhat = 20100;
	
	/**
	 * The first load must happen once, after both the view exists and the tab is visible. These
	 * three flags let onActivityCreated and setUserVisibleHint arrive in either order.
	 */
	private boolean dataRequested = false;
	private boolean viewCreated = false;
	private boolean visibleToUser = false;
	
	private WorkListAdapter adapter = null;
	WorkCategoryFilter listController;
	private ArrayList<WorkItem> items = null;
	
	private XPinnedSectionListView listView;
	
	//no item layout
	private LinearLayout noItemLayout;
	private CircularButton tomorrowButton;
	private TextView noItemPrompt;
	private TextView noItemSubPrompt;
	
	//为了显示过期当天这一行
	private LinearLayout allExpiredLayout;
	private TextView allExpiredText;
	private CircularButton allExpiredButton;
	
	/**
	 * Next page to request. A value of 1 means a fresh load that clears items first, and -1 means
	 * there are no more pages, so requestPage does nothing.
	 */
	private int page=1;
	
	private boolean hasTomorrow = false;//数据加载之前默认明天无面试
	/**
	 * True while a past-marker WorkItem sits in items, so that entry is left out when items is
	 * compared with the server's job total.
	 */
	private boolean spacerAdded = false;
	/**
	 * Changes the tomorrow button only when the list has loaded and is empty; otherwise the flag
	 * is read when the next empty result arrives. Only the today tab can show the button.
	 */
	public void setHasTomorrow(boolean hasTomorrow){
		this.hasTomorrow = hasTomorrow;
		if(items!=null&&items.size()==0&&params!=null){
			if(params.getString("day").equals("today")&&hasTomorrow)
				tomorrowButton.setVisibility(View.VISIBLE);
			else
				tomorrowButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The caller's bundle is stored under "key", and onCreate reads it back from there.
	 */
	public static HotWordKuaiFragment newInstance(Bundle params){
		HotWordKuaiFragment f = new HotWordKuaiFragment();
		
		Bundle args = new Bundle();
		args.putBundle("key", params);
		
		f.setArguments(args);
		return f;
	}
	
	public interface TabChangeCallback{
		void onTomorrowRequested();
	}
	TabChangeCallback tabChangeCallback;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the saved bundle is used, because params gains page and filter keys
		// after creation; hasTomorrow is restored with it.
		if(savedInstanceState==null)
			params = getArguments().getBundle("key");
		else{
			params = savedInstanceState.getBundle("key");
			hasTomorrow = savedInstanceState.getBoolean("has_tomorrow", false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putBundle("key", params);
		outState.putBoolean("has_tomorrow", hasTomorrow);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hot_wordswithsearch_fragment, container,false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		viewCreated = true;
		// Covers the case where the visibility hint arrived before the views existed.
		if(visibleToUser&&!dataRequested){
			dataRequested = true;
			requestPage();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//如果是可见的，则加载数据
		visibleToUser = isVisibleToUser;
		// Before the views exist, only visibility is recorded, and onActivityCreated does the
		// load.
		if (viewCreated) {
			if (visibleToUser&&!dataRequested) {
				dataRequested = true;
				listController.createCategoryView();
				requestPage();
			}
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
	/**
	 * A stored description is replayed only when pendingStatus is 1, the only value handlerMessage
	 * stores.
	 */
	public void setCallbackofDescription(ResultCallback callback){
		descriptionCallback = callback;
		if(pendingStatus==1){
			descriptionCallback.onResult(pendingStatus, pendingMessage);
		}
	}
	public int pendingStatus = -1;
	public String pendingMessage = "";
	
	private void initViews(View v) {
		noItemLayout = (LinearLayout) v.findViewById(R.id.result_no_item);
		tomorrowButton = (CircularButton)v.findViewById(R.id.to_tomorrow);
		noItemPrompt = (TextView) v.findViewById(R.id.result_no_item_prompt);
		noItemSubPrompt = (TextView) v.findViewById(R.id.result_no_item_prompt_2);
		
		listView = (XPinnedSectionListView) v.findViewById(R.id.list);
		listView.setVisibility(View.GONE);
		items = new ArrayList<WorkItem>();
		adapter = new WorkListAdapter(getActivity(), items);
		// The header depends on "day", which must be present or equals throws. Only the today
		// header keeps the all-expired views, so allExpiredLayout stays null on the tomorrow tab,
		// and handlerMessage checks for that.
		if(params.getString("day").equals("tomorrow")){
			LogUtils.e("HotWordKuaiFragment", "tomorrow addHeaderView");
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.hot_words_tomorrow_header_layout, null);
			listView.addHeaderView(headerView, null, false);
		}else if(params.getString("day").equals("today")){
			LogUtils.e("HotWordKuaiFragment", "today addHeaderView");
			View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.hot_words_today_expired_header_layout, null);
			allExpiredLayout = (LinearLayout) headerView.findViewById(R.id.result_all_expired);
			allExpiredText = (TextView) headerView.findViewById(R.id.all_expired_txt_2);
			allExpiredButton = (CircularButton)headerView.findViewById(R.id.all_expired_to_tomorrow);
			allExpiredButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(tabChangeCallback!=null)
						tabChangeCallback.onTomorrowRequested();
				}
			});
			listView.addHeaderView(headerView, null, false);
		}
		listView.setAdapter(adapter);

		// The filter controller gets the same items list the adapter shows.
		listController = new WorkCategoryFilter(getActivity(), getView(), listView, items);

		WorkCategoryFilter.FilterListener command = new WorkCategoryFilter.FilterListener() {
			@Override
			public void onFilterAction(int actionType, Bundle result) {
				// Action 1 only redraws. Action 2 removes the three filter keys, adds whatever
				// result holds and reloads from page 1, so a filter missing from result ends up
				// cleared.
				if(actionType==1){
					adapter.notifyDataSetChanged();
				}else if(actionType==2){//这个是筛选或者排序后，真正确定请求请求数据的一步
					page = 1;
					if(result!=null){
						params.remove("district_id");
						params.remove("tag_id");
						params.remove("req_sex");
						params.putAll(result);
					}
					requestPage();
				}
			}
		};
		listController.setCommand(command);
		listController.createCategoryView();
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count header rows, so the header count is subtracted to index
				// the adapter.
				WorkItem item = (WorkItem) adapter.getItem(position-listView.getHeaderViewsCount());
				Bundle b = new Bundle();
				b.putString("job_id", item.getJob().getJob_id());
				b.putString("company_id", item.getQiye_id());
				b.putString("company_name", item.getQiye_nick());
				startActivityWithBundle(WorkDetailActivityV6.class, b);
			}
		});
		listView.setXListViewListener(new XPinnedSectionListView.PinnedRefreshListener() {
			@Override
			public void onLoadMore() {
				requestPage();
			}
			@Override
			public void onRefresh() {
				// A refresh also resets the filter selection, while the request keeps the filter
				// keys already in params.
				page = 1;
				listController.resetSelection();
				requestPage();
			}

			@Override
			public void onIdle() {

			}

		});
		tomorrowButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(tabChangeCallback!=null)
					tabChangeCallback.onTomorrowRequested();
			}
		});
	}

	public void stopRefreshing() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",System.currentTimeMillis()));
	}

	public void stopLoadingMore() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}
	
	private void requestPage(){
		// Once paging has ended, page is -1 and no request is sent.
		if(page>=0){
			params.putString("page", String.valueOf(page));
			WorkHomeLoader loader = new WorkHomeLoader();
			loader.load(getActivity().getApplicationContext(), params,getHandler(), loadWhat);
		}
	}
	
	@Override
	public void handlerMessage(Message msg) {
		try {
			switch (msg.what) {
				case loadWhat:
					WorkHomeLoader loader = (WorkHomeLoader) msg.obj;
					if (!loader.isSuccess()) {
						stopLoadingMore();
						int rtn = loader.getErrorCode();
						switch (rtn) {
							// Code 5008 shows the server's message in the empty panel instead of a
							// toast.
							case 5008:// 没有职位信息
								listView.setVisibility(View.GONE);
								noItemLayout.setVisibility(View.VISIBLE);
								noItemPrompt.setText(loader.getErrorMessage());
								break;
							default:
								DialogUtils.showToast(getActivity().getApplicationContext(), loader.getErrorMessage());
								break;
						}
					}else{
						// Only an is-display value of 1 is forwarded or stored for a later
						// callback.
						if(loader.getIsDisplay()==1){
							if(descriptionCallback!=null){
								LogUtils.e("HotWordEntryCashbackFragment", "getIsDisplay 231");
								descriptionCallback.onResult(loader.getIsDisplay(), loader.getExplainApi());
							}else{
								LogUtils.e("HotWordEntryCashbackFragment", "getIsDisplay 236");
								pendingStatus = loader.getIsDisplay();
								pendingMessage = loader.getExplainApi();
							}
						}
						listController.fillData(loader);
						// Page 1 is a fresh load, so old rows and the spacer flag are dropped
						// before new rows are added.
						if (page == 1) {
							items.clear();
							spacerAdded = false;
						}
						// Paging continues from the page number the server reports, not from the
						// local counter.
						page = loader.getCurrentPage();
						stopRefreshing();
						items.addAll(loader.getWorks());
						adapter.notifyDataSetChanged();
						// For example, with 20 rows plus a spacer, 21 - 1 = 20 < 40 total, so page
						// advances. After the next page, 41 - 1 = 40 is not below 40, so page
						// becomes -1.
						if(items.size()-(spacerAdded?1:0)<loader.getJobCounts()&&page>0)//如果更新到这一页，发现本地数据和总的数据一样，也不行
							page++;
						else
							page = -1;
						
						if(items.size()==0){
							noItemLayout.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							String district_id = params.getString("district_id");
							String tag_id = params.getString("tag_id");
							String req_sex = params.getString("req_sex");
							// Without any district, tag or sex filter, the empty panel explains
							// that no interviews exist for the day. With a filter, it asks the
							// user to change the conditions.
							boolean noFilter = true;
							if(StringUtils.isEmptyString(district_id)&&StringUtils.isEmptyString(tag_id)&&StringUtils.isEmptyString(req_sex))
								noFilter = true;
							else
								noFilter = false;
							if(params.getString("day").equals("today")){
								if(noFilter){
									noItemPrompt.setText("今天暂没有面试");
									if(hasTomorrow){
										noItemSubPrompt.setText(getString(R.string.follow_has_tomorrow));
										tomorrowButton.setVisibility(View.VISIBLE);
									}else{
										noItemSubPrompt.setText(getString(R.string.follow_no_tomorrow));
										tomorrowButton.setVisibility(View.GONE);
									}
								}else{
									noItemPrompt.setText("没有找到合适的职位");
									noItemSubPrompt.setText("换个条件试试吧！");
									tomorrowButton.setVisibility(View.GONE);
								}
							}else{
								if(noFilter){
									noItemPrompt.setText("明天暂没有面试");
									noItemSubPrompt.setText(getString(R.string.follow_no_tomorrow));
								}else{
									noItemPrompt.setText("没有找到合适的职位");
									noItemSubPrompt.setText("换个条件试试吧！");
								}
								
							}
						}else{
							listView.setVisibility(View.VISIBLE);
							noItemLayout.setVisibility(View.GONE);
							if(params.getString("day").equals("today")&&allExpiredLayout!=null){
								// If the first row has not expired, rows from index 1 are scanned
								// and a past-marker item is inserted before the first expired one.
								// Only one spacer is added per fresh load.
								boolean firstItemExpired = isAuditionExpired(items.get(0).getJob());
								if(!firstItemExpired&&!spacerAdded){//如果列表第一个不是过期数据，则扫描一边
									int count = items.size();
									for(int i = 1;i<count;i++){
										if(isAuditionExpired(items.get(i).getJob())){
											WorkItem spanItem = new WorkItem();
											spanItem.setPast(true);
											items.add(i, spanItem);
											spacerAdded = true;
											break;
										}
									}
								}
								// When the very first row has expired, the header panel is shown,
								// with the tomorrow button only if hasTomorrow is set.
								if(firstItemExpired){//如果第一个就过期了，就显示这一个布局
									allExpiredLayout.setVisibility(View.VISIBLE);
									if(hasTomorrow){
										allExpiredText.setText(getString(R.string.follow_has_tomorrow));
										allExpiredButton.setVisibility(View.VISIBLE);
									}else{
										allExpiredText.setText(getString(R.string.follow_no_tomorrow));
										allExpiredButton.setVisibility(View.GONE);
									}
								}else{
									allExpiredLayout.setVisibility(View.GONE);
								}
							}
						}
						// Pull-to-load stays on only while there is a next page.
						if(page<0)
							listView.setPullLoadEnable(false);
						else
							listView.setPullLoadEnable(true);
					}
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Returns true only when AuditionTime1 equals the expired marker and AuditionTime2 is empty or
	 * also equals it. For example, time1 expired and time2 empty gives true, and time1 expired
	 * with any other time2 gives false. A null job or any other time1 gives false.
	 */
	boolean isAuditionExpired(Job item){
		boolean isExpired = false;
		if(item!=null){
			isExpired = false;
			if(item.getAuditionTime1()!=null&&!item.getAuditionTime1().equals("")){
				if(item.getAuditionTime1().equals("已过期"))
					isExpired = true;
			}
			if(isExpired){//必须前一个返回true,如果第一个面试就不过期，则其他面试也不会再过期
				if(item.getAuditionTime2()!=null&&!item.getAuditionTime2().equals("")){
					if(item.getAuditionTime2().equals("已过期"))
						isExpired = true;
					else
						isExpired = false;
				}
			}
		}
		return isExpired;
	}
	public void setChangeTabCallBack(TabChangeCallback callBack) {
		this.tabChangeCallback = callBack;
	}
}
