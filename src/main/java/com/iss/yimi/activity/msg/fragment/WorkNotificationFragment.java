/*
 * Shows a pull-to-refresh list of work notifications and lets the user cancel an application, open
 * a company's job detail, dial a number or open a map. Data loads lazily, and only once: on the
 * first moment the view is built and the fragment is visible to the user. Requests go out through
 * the list and cancel operation classes with the fragment's handler and a request code, and
 * handlerMessage applies the replies to the items list that the adapter shows. Paging lives in
 * pageIndex: refresh resets it to 1, a reply reporting a next page advances it, and one without
 * sets it to -1, which blocks load-more requests until the next refresh. The caller's bundle from
 * newInstance is kept across recreation through the saved instance state.
 */
package com.iss.yimi.activity.msg.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.chat.WorknotificationAdapter;
import com.iss.yimi.activity.msg.map.MapNavigator;
import com.iss.yimi.activity.msg.model.WorknotificationItem;
import com.iss.yimi.activity.msg.notice.WorknotificationCancelOperate;
import com.iss.yimi.activity.msg.notice.WorknotificationListOperate;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.util.DeviceInfo;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.widget.xlistview.XListView;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class WorkNotificationFragment extends BaseFragment {

    /**
     * Root frame of the inflated layout; the no-network view is added to it and removed from it.
     */
    FrameLayout rootLayout;

    /**
     * Request code handed to the list operation; handlerMessage switches on msg.what to route the
     * reply.
     */
    private final int REQUEST_LIST = 20100;

    /**
     * Request code for cancel replies; it must differ from REQUEST_LIST because both replies
     * arrive through the same handler.
     */
    private final int REQUEST_CANCEL = 20101;

    private XListView listView;

    private LinearLayout emptyView;

    /**
     * Set before the first request, so only the first moment when view and visibility are both
     * ready triggers a load; onActivityCreated and setUserVisibleHint both check it.
     */
    private boolean dataLoaded = false;

    /**
     * True once initViews has run; setUserVisibleHint can arrive before the view exists, and a
     * request then would reach a listView and adapter that aren't set yet.
     */
    private boolean viewReady = false;

    /**
     * Last visibility hint, kept so that onActivityCreated can load at once if the fragment became
     * visible before its view was ready.
     */
    private boolean userVisible = false;

    private Bundle paramBundle;

    private WorknotificationAdapter adapter = null;

    /**
     * Handed to the adapter in initViews, then cleared and appended to in place, each time
     * followed by notifyDataSetChanged.
     */
    private ArrayList<WorknotificationItem> items = null;

    // 1 表示第一页，-1 表示没有更多数据
    private int pageIndex = 1;

    /**
     * Keeps the confirmed id until the asynchronous reply, where it selects the rows
     * to mark. A later confirmed cancel overwrites it.
     */
    private String pendingApplyId = null;

    public int selectedIndex = -1;

    public String listTitle = "";

    /**
     * Nests the caller's bundle under "key" inside the arguments; onCreate unwraps it from there
     * on a fresh creation.
     */
    public static WorkNotificationFragment newInstance(Bundle param) {
        WorkNotificationFragment fragment = new WorkNotificationFragment();
        Bundle args = new Bundle();
        args.putBundle("key", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only on a fresh creation; after recreation the copy stored by
        // onSaveInstanceState is used.
        if (savedInstanceState == null) {
            paramBundle = getArguments().getBundle("key");
        } else {
            paramBundle = savedInstanceState.getBundle("key");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle("key", paramBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v430_work_notification_fragment, container, false);
        rootLayout = (FrameLayout) view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must finish before viewReady is set, because a request's reply uses listView,
        // adapter and items.
        initViews(getView());
        viewReady = true;
        // Covers the case where setUserVisibleHint(true) arrived before the view was ready.
        if (userVisible && !dataLoaded) {
            dataLoaded = true;
            requestData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        // Loads only the first time; later visibility changes don't reload, and refreshing is left
        // to pull-to-refresh.
        if (viewReady && isVisibleToUser && !dataLoaded) {
            dataLoaded = true;
            requestData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (items != null) {
            items.clear();
        }
    }

    private void initViews(View v) {
        emptyView = (LinearLayout) v.findViewById(R.id.result_no_item);
        listView = (XListView) v.findViewById(R.id.list);

        // A new list on each initViews call; the adapter is built on this instance.
        items = new ArrayList<>();

        adapter = new WorknotificationAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled and is turned on only after a list reply reports a next page.
        listView.setPullLoadEnable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setXListViewListener(new XListView.XListViewListener() {

            @Override
            public void onRefresh() {
                // Resetting to 1 makes requestData send no create_time and makes the reply clear
                // the list before appending.
                pageIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // Uses the current pageIndex; at -1 requestData sends nothing.
                requestData();
            }
        });
        // A confirmation dialog comes first; only its OK button sends the cancel request, and the
        // reply returns as REQUEST_CANCEL.
        adapter.setOnCancelInterfaseClickListener(new WorknotificationAdapter.CancelClickListener() {
            @Override
            public void onCancelInterfaseClick(final String apply_id) {
                //提示框
                DialogUtils.showIconPromptTwoButtons(getActivity(),
                        0, getString(R.string.prompt),
                        getString(R.string.v430_work_notification_cancel_interface_dialog_content),
                        getString(R.string.v430_work_notification_cancel_interface_dialog_cancel),
                        getString(R.string.v430_work_notification_cancel_interface_dialog_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                /** 取消提示框*/
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // pendingApplyId is set when OK is clicked, so the id of the row
                                // whose dialog was confirmed is sent.
                                pendingApplyId = apply_id;
                                Bundle params = new Bundle();
                                params.putString("apply_id", pendingApplyId);
                                new WorknotificationCancelOperate().sendCancel(getActivity().getApplicationContext(),
                                        params, getHandler(), REQUEST_CANCEL);
                            }
                        });
            }
        });
        adapter.setOnCompanyClickListener(new WorknotificationAdapter.CompanyClickListener() {
            @Override
            public void onCompanyClick(String job_id, String company_id, String company_name) {
                // The same event name is reported to both analytics services before the job detail
                // screen opens.
                MobclickAgent.onEvent(WorkNotificationFragment.this.getActivity(), "work_notification_company");
                TCAgent.onEvent(WorkNotificationFragment.this.getActivity(), "work_notification_company");
                Bundle param = new Bundle();
                param.putString("job_id", job_id);
                param.putString("company_id", company_id);
                param.putString("company_name", company_name);
                startActivityWithBundle(WorkDetailActivityV6.class, param);
            }
        });

        adapter.setOnPhoneClickListener(new WorknotificationAdapter.PhoneClickListener() {
            @Override
            public void onPhoneClick(String phone) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel://" + phone));
                startActivity(intent);
            }
        });

        adapter.setOnMapClickListener(new WorknotificationAdapter.MapClickListener() {
            @Override
            public void onMapClick(double lon, double lat, String describle) {
                MobclickAgent.onEvent(WorkNotificationFragment.this.getActivity(), "work_notification_map");
                TCAgent.onEvent(WorkNotificationFragment.this.getActivity(), "work_notification_map");
                // MapNavigator picks an installed map app or shows a prompt.
                MapNavigator.showMap(getActivity(), lon,lat,describle);
            }
        });
        // The list stays hidden until a successful reply chooses between it and the empty view.
        listView.setVisibility(View.GONE);

    }

    /**
     * Called after a successful list reply: stops both indicators and stamps the refresh time,
     * while handlerMessage decides whether load-more stays enabled.
     */
    public void onRefreshDone() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
                System.currentTimeMillis()));
    }

    /**
     * Called after a failed list reply: stops both indicators and disables load-more; a pull
     * refresh can still request again.
     */
    public void onLoadDone() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    private void requestData() {

        // A pageIndex of -1 means the last reply had no next page, so no request goes out.
        if (pageIndex >= 0) {
            Bundle params = new Bundle();
            //判断是不是第一次加载
            if (items != null && items.size() > 0 && pageIndex != 1) {
                // For later pages, the create_time of the last loaded item serves as the cursor;
                // e.g. with 20 items and pageIndex 2, item 19's create_time is sent, while the
                // first page sends an empty bundle.
                int size = items.size();
                WorknotificationItem item = items.get(size - 1);
                params.putString("create_time", item.getCreate_time());
            }
            WorknotificationListOperate operate = new WorknotificationListOperate();
            // The request uses the application context; its reply arrives on the fragment's
            // handler tagged REQUEST_LIST.
            operate.requestList(getActivity().getApplicationContext(), params, getHandler(), REQUEST_LIST);
        }
    }

    @Override
    public void handlerMessage(Message msg) {

        // msg.obj carries the operation instance that made the request and is cast according to
        // the request code.
        switch (msg.what) {

            case REQUEST_LIST:
                WorknotificationListOperate operate1 = (WorknotificationListOperate) msg.obj;
                if (operate1.isSuccess()) {
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    //是否需要清除
                    if (pageIndex == 1) {
                        items.clear();
                    }
                    onRefreshDone();
                    items.addAll(operate1.getItems());
                    adapter.notifyDataSetChanged();

                    // Example: a first page whose reply has next page 1 moves pageIndex from 1 to
                    // 2; a reply with next page 0 sets it to -1.
                    if (operate1.getNextPage() > 0) {
                        pageIndex++;
                    } else {
                        pageIndex = -1;
                    }
                    // Visibility follows the whole list, not just this page, so an empty later
                    // page keeps the list shown.
                    if (items.size() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    if (operate1.getNextPage() <= 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                } else {
                    onLoadDone();

                    int netType = DeviceInfo.getNetworkType(getActivity());
                    // The no-network view replaces the list only when getNetworkType returns 0 and
                    // pageIndex is 1 or less; otherwise the server's error message is shown as a
                    // toast.
                    if (netType == 0 && pageIndex <= 1) {
                        final View noNetView = LayoutInflater.from(getActivity()).inflate(R.layout.v4_no_net, null);
                        noNetView.findViewById(R.id.reload_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing the view before retrying keeps a second failure from
                                // stacking another copy; the list stays invisible until a
                                // successful reply shows it again.
                                rootLayout.removeView(noNetView);
                                requestData();
                            }
                        });
                        listView.setVisibility(View.INVISIBLE);
                        rootLayout.addView(noNetView);
                    } else {
                        DialogUtils.showToast(getActivity().getApplicationContext(),
                                operate1.getErrorMessage());
                    }
                }

                break;
            case REQUEST_CANCEL:
                WorknotificationCancelOperate operate2 = (WorknotificationCancelOperate) msg.obj;
                if (operate2.isSuccess()) {
                    // Each row whose apply id matches gets cancel set to "2"; rows with a null id
                    // are skipped, and no match leaves the list unchanged.
                    if (pendingApplyId != null) {
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i).getApply_id() != null && items.get(i).getApply_id().equals(pendingApplyId)) {
                                items.get(i).setCancel("2");
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                    DialogUtils.showToast(getActivity().getApplicationContext(),
                            getActivity().getApplicationContext().getString(R.string.v430_work_notification_cancel_success_tip));
                } else {
                    // A failed cancel also stops the list indicators, in case a refresh or load is
                    // still in progress.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    DialogUtils.showToast(getActivity().getApplicationContext(),
                            operate2.getErrorMessage());
                    // Each branch shows the error message, and only code 2402 also marks the
                    // matching rows, just as a success does.
                    switch (operate2.getErrorCode()) {
                        case 2402:
                            if (pendingApplyId != null) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (items.get(i).getApply_id() != null && items.get(i).getApply_id().equals(pendingApplyId)) {
                                        items.get(i).setCancel("2");
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                            DialogUtils.showToast(getActivity().getApplicationContext(),
                                    operate2.getErrorMessage());
                            break;
                        case 2401:
                            DialogUtils.showToast(getActivity().getApplicationContext(),
                                    operate2.getErrorMessage());
                            break;
                        case 2403:
                            DialogUtils.showToast(getActivity().getApplicationContext(),
                                    operate2.getErrorMessage());
                            break;
                        case 2404:
                            DialogUtils.showToast(getActivity().getApplicationContext(),
                                    operate2.getErrorMessage());
                            break;
                        case 2405:
                            DialogUtils.showToast(getActivity().getApplicationContext(),
                                    operate2.getErrorMessage());
                            break;
                        default:
                            DialogUtils.showToast(getActivity().getApplicationContext(),
                                    operate2.getErrorMessage());
                            break;
                    }
                    break;
                }
        }
    }
}
