/*
 * Shows one company's shuttle routes as a two-level collapsible list. onCreate reads company_id
 * and starts ShuttleRouteLoader, which posts its result to the handler under requestCode.
 * handlerMessage replaces the route list and, when it is not empty, calls initTree. buildTreeData
 * flattens the routes into nodeItems: first a header node for each route, then each route's stops,
 * with each stop's parent set to its route's header id and a type that marks its position in the
 * route. initTree then builds the adapter over these nodes, scrolls expanded headers into view on
 * tap, and starts with every route collapsed.
 */
package com.iss.yimi.activity.work;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.work.adapter.ListRowAdapter;
import com.iss.yimi.activity.work.request.ShuttleRouteLoader;
import com.iss.yimi.model.ShuttleRouteItem;
import com.iss.yimi.model.SiteItem;
import com.iss.yimi.view.tree.BaseListAdapter;
import com.iss.yimi.view.tree.NodeInfo;
import com.iss.yimi.view.tree.NodeSpec;
import com.iss.yimi.view.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FactoryCarLinesActivity extends BaseActivity implements View.OnClickListener {
	private BaseListAdapter treeAdapter;
	private ListView listView;
	/**
	 * A compile-time constant, so it can serve as a case label in handlerMessage.
	 */
	private final int requestCode = 20100;
	
	private List<NodeInfo> routeItems = new ArrayList<NodeInfo>();
	private List<NodeSpec> nodeItems = new ArrayList<NodeSpec>();
	private List<ShuttleRouteItem> routes = new ArrayList<ShuttleRouteItem>();
	
	private String companyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_work_factory_car_lines_activity);
		companyId = getIntent().getStringExtra("company_id");
		setTitle(getString(R.string.v4_work_shuttle_route));
		setBtnLeft(R.drawable.btn_back,this);
		loadRoutes(companyId);
	}
	
	public void releaseData(){
		super.onDestroy();
		if(routeItems!=null){
			 
			routeItems.clear();
		}
		if(nodeItems!=null){
			nodeItems.clear();
		}
	}
	
	
	
	// 初始化
	private void initTree() {
		// buildTreeData must run before the adapter is built, because the adapter is constructed
		// over nodeItems.
		listView = (ListView) findViewById(R.id.list);
		buildTreeData();
		try {
			treeAdapter = new ListRowAdapter<NodeSpec>(
					listView, 
					this,
					nodeItems,
					2);
			treeAdapter.setOnTreeNodeClickListener(new BaseListAdapter.OnTreeNodeClickListener() {

				@Override
				public void onClick(TreeNode node,int position) {
					// Stop rows (leaves) do nothing on tap; only route headers expand, collapse
					// and scroll.
					if(node.isLeaf()){
						return;
						
					}
					int pos = treeAdapter.getClickPosition()-1;
					if (pos>=0  && pos < treeAdapter.getCount()) {
		                listView.setSelection(pos);
		                // The scroll method depends on the API level: newer releases scroll to one
		                // pixel below the top over 100 ms.
		                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		                	listView.smoothScrollToPositionFromTop(pos, 1, 100);
			            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			            	int first = listView.getFirstVisiblePosition();
			                int last = listView.getLastVisiblePosition();
			
			                if (pos < first) {
			                     listView.smoothScrollToPosition(pos);
			                } else {
			                     // Aims further down so the newly opened stops come into view;
			                     // with first 0, last 9 and pos 5, it scrolls to 12.
			                     listView.smoothScrollToPosition(pos+last-first-2);
			                }
		                }else{
		                	listView.setSelectionFromTop(pos, 0);
		                }
		            }
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		listView.setAdapter(treeAdapter);
		// These are the flat positions of the route headers with all routes expanded: each header
		// is followed by its stops. For stop counts 2, 3 and 1, the positions are 0, 3 and 7.
		List<Integer> dataSet = new ArrayList<Integer>();
		dataSet.add(0);
		int temp = 0;
		for(int i=0;i<routes.size()-1;i++){
			temp = temp + routes.get(i).getSites().size() + 1;
			dataSet.add(temp);
		}
		// Collapses from the last header back to the first, so that hiding a later group never
		// shifts the positions of earlier headers.
		for (int i = dataSet.size() - 1; i >= 0; i--) {
			treeAdapter.Collapse(dataSet.get(i));
		}
		
	}
	
	
	private void loadRoutes(String company_Id) {
		ShuttleRouteLoader loadApi = new ShuttleRouteLoader();
		Bundle bundle = new Bundle();
		bundle.putString("company_id", company_Id);
		loadApi.load(FactoryCarLinesActivity.this, bundle,
				getHandler(),requestCode);
	}
	
	@Override
	public void setTitle(String text) {
		// Ignores the passed text and always sets a fixed title, so the string set in onCreate
		// never shows.
		super.setTitle("厂车线路");
	} 
	
	 @Override
	 protected void handlerMessage(Message msg) {
		 switch (msg.what) {
		 	case requestCode:
		 		ShuttleRouteLoader loader = (ShuttleRouteLoader)msg.obj;
		 		// Routes are replaced only when checkResult accepts the loader; on failure the old
		 		// list stays.
		 		if(loader.checkResult(this)){
		 			routes.clear();
		 			routes.addAll(loader.getItems()); 
		 			if(routes!=null && routes.size()>0){
		 				initTree();
		 			}
		 		}
		 		break;
		 }
	}
			 
	/**
	* <br><b>说明：树目录</b>
	*/
	private void buildTreeData() {
		routeItems.clear();
		routeItems.add(new NodeInfo(1, 0, "根目录1"));
		routeItems.add(new NodeInfo(2, 0, "根目录2"));
		routeItems.add(new NodeInfo(3, 1, "子目录1-1"));
		routeItems.add(new NodeInfo(4, 1, "子目录1-2"));
		routeItems.add(new NodeInfo(5, 2, "子目录2-1"));
		routeItems.add(new NodeInfo(6, 2, "子目录2-2"));
		routeItems.add(new NodeInfo(7, 2, "子目录3-1"));
		routeItems.add(new NodeInfo(8, 2, "子目录3-2"));
		routeItems.add(new NodeInfo(9, 4, "子目录4-1"));
		routeItems.add(new NodeInfo(10, 4, "子目录4-2"));
		// key carries on from the header loop into the stop loop, so stop ids start at
		// routes.size() + 1 and never clash with header ids.
		int key = 0;
		for (int i = 0; i < routes.size(); i++) {
			++key;
			nodeItems.add(new NodeSpec(key, 0, routes.get(i).getName(),routes.get(i).getStartTime(),routes.get(i).getStartSite()));
		}
		int pemKey = 0;
		int nodeType = 1;
		for(int i = 0; i < routes.size(); i++){
			// pemKey equals i + 1, the id of route i's header, which makes it the parent id for
			// that route's stops.
			++pemKey;
			for(int j=0; j < routes.get(i).getSites().size();j++){
				++key;
				
				// Type 3 marks a route with a single stop. Otherwise the first stop is 0, the last
				// is 2 and the middle ones are 1; for three stops that gives 0, 1, 2.
				if(routes.get(i).getSites().size()==1){
					nodeType = 3;
				}else{
					if(j==0){
						nodeType = 0;
					}else if(j==routes.get(i).getSites().size()-1){
						nodeType = 2;
					}else{
						nodeType = 1;
					}
				}
				
				nodeItems.add(new NodeSpec(key, pemKey, (SiteItem) routes.get(i).getSites().get(j),nodeType));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.include_title_btn_left:
			finish();
			break;
		
		}
	}
}
