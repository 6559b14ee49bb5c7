/*
 * Lists nearby users page by page from a location-tagged request, with an optional sex filter from
 * the title-bar menu. Loading starts by asking LocationHelper for a fix, storing its coordinate
 * string, then calling loadPage; each TalkListRequest posts itself back to handlerMessage, which
 * appends rows, toggles the empty prompt and advances pageIndex. pageIndex and sexFilter are
 * shared state read by refresh, load-more and the filter menu, and resetList must run before a
 * fresh first page is requested. A signed-out user is sent to login on resume; a successful login
 * starts the location load, any other result closes the screen.
 */
package com.iss.yimi.activity.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.mine.adapter.FriendAdapter;
import com.iss.yimi.activity.service.request.TalkListRequest;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class NearbyActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Message code for a finished page request; FAILED_WHAT is the code handled by the failure
     * layout branch.
     */
    private final int LOADED_WHAT = 10000;
    private final int FAILED_WHAT = 10001;
    private final int LOGIN_REQUEST = 20000;
    private final int SEX_ALL = 0;
    private final int SEX_MAN = 1;
    private final int SEX_WOMAN = 2;
    /**
     * XListView supplies pull-to-refresh and pull-to-load-more; load-more stays disabled until a
     * page returns rows.
     */
    private XListView listView = null;
    private ArrayList<JSONObject> items = null;
    private FriendAdapter adapter = null;
    /**
     * Next page to request, starting at 1; set to -1 once a page returns no rows.
     */
    private int pageIndex = 1;
    private int sexFilter = SEX_ALL;
    /**
     * Filled from LocationHelper in loadWithLocation and sent with every page request; empty until
     * the first fix arrives.
     */
    private String coordinate = "";
    private PopupMenu filterPopup = null;
    private ProgressDialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_nearby_activity);
        initViews();
        // Only loads when already signed in; otherwise onResume opens login and onActivityResult
        // triggers the load after success.
        if (UserManager.getInstance().hasLoginInfo(NearbyActivity.this))
            loadWithLocation();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!UserManager.getInstance().hasLoginInfo(this))
        {
            startOtherActivity(LoginActivity.class, null, LOGIN_REQUEST);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Drops any pending location callback so a late fix cannot drive this destroyed activity.
        LocationHelper.getInstance().clearCallback();
        dismissLoading();
        super.onDestroy();
    }

    private void initViews()
    {
        setTitle(getString(R.string.nearby));
        setBtnLeft(R.drawable.btn_back, this);
        setBtnRight(R.drawable.btn_more, this);
        listView = (XListView) findViewById(R.id.list);
        items = new ArrayList<JSONObject>();
        adapter = new FriendAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(new XListView.XListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // Because resetList also restores sexFilter to SEX_ALL, a pull-to-refresh reloads
                // page 1 without any chosen filter.
                resetList();
                loadPage(pageIndex, sexFilter);
            }

            @Override
            public void onLoadMore()
            {
                // Uses the pageIndex advanced by the previous successful page.
                loadPage(pageIndex, sexFilter);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id)
            {
                // The click position counts the list's header rows ahead of the first adapter item.
                JSONObject teamJson = (JSONObject) adapter.getItem(i - listView.getHeaderViewsCount());
                Bundle bundle = new Bundle();
                String account = teamJson.optString("account");
                bundle.putString("account", account);
                startOtherActivity(UserCenterActivity.class, bundle);
            }
        });

    }

    private void loadWithLocation()
    {
        showLoading();
        LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback()
        {
            @Override
            public void callBack(BDLocation location)
            {
                // Clears the callback first so this one-shot listener is not invoked again by
                // later fixes.
                LocationHelper.getInstance().clearCallback();
                resetList();
                coordinate = LocationHelper.getInstance().getLatLngString();
                loadPage(pageIndex, sexFilter);
            }
        });
    }

    private void loadPage(int index, int sex)
    {
        final TalkListRequest talkRequest = new TalkListRequest();
        Bundle params = new Bundle();
        // All parameters are sent as strings; sex is 0 for all, 1 for men, 2 for women, matching
        // the SEX_ constants and the popup menu ids.
        params.putString("page", String.valueOf(index));
        params.putString("sex", String.valueOf(sex));
        params.putString("coordinate", coordinate);

        // The application context is passed to the request; the callback only forwards the
        // finished request to the handler, and all list and view updates happen in handlerMessage.
        talkRequest.load(getApplicationContext(), params,
                new BaseOperate.OperateCallback()
                {
                    @Override
                    public void onFinished()
                    {
                        if (talkRequest != null)
                            getHandler().sendMessage(getHandler().obtainMessage(LOADED_WHAT, talkRequest));
                    }
                }

        );
    }

    private void showLoading()
    {
        // Dismisses any earlier dialog first so repeated loads never stack two progress dialogs.
        dismissLoading();
        loadingDialog = DialogUtils.showProgressDialog(this, false, null,
                "正在获取附近的好友，请稍后...", null);
    }

    private void dismissLoading()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public void onRefreshFinished()
    {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Stamps the header's last-refresh label with the current time as month-day hour:minute.
        listView.setRefreshTime(FormatDataUtils.formatDate("MM-dd HH:mm", System.currentTimeMillis()));
    }

    public void onLoadFinished()
    {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(false);
    }

    public void resetList()
    {
        // Returns to page 1 and empties the shared item list in place, since the adapter holds the
        // same list object.
        pageIndex = 1;
        sexFilter = SEX_ALL;
        items.clear();
        adapter.notifyDataSetChanged();
    }

    private void showSexFilter(View anchor)
    {
        ArrayList<PopupMenu.MenuItem2> menus = new ArrayList<PopupMenu.MenuItem2>();
        PopupMenu.MenuItem2 manMenu = new PopupMenu.MenuItem2();
        manMenu.setId(SEX_MAN);
        manMenu.setValue(getString(R.string.only_man));
        manMenu.setIcon(R.drawable.v4_user_man);
        menus.add(manMenu);

        PopupMenu.MenuItem2 womanMenu = new PopupMenu.MenuItem2();
        womanMenu.setId(SEX_WOMAN);
        womanMenu.setValue(getString(R.string.only_woman));
        womanMenu.setIcon(R.drawable.v4_user_woman);
        menus.add(womanMenu);

        PopupMenu.MenuItem2 allMenu = new PopupMenu.MenuItem2();
        allMenu.setId(SEX_ALL);
        allMenu.setValue(getString(R.string.look_all));
        menus.add(allMenu);

        // Replaces any open popup so only one filter menu is shown at a time.
        if (filterPopup != null && filterPopup.isShowing())
            filterPopup.dismiss();
        filterPopup = new PopupMenu(this);

        filterPopup.show(anchor, menus);
        filterPopup.setIOnClickListener(new PopupMenu.MenuItemClickListener()
        {
            @Override
            public void onItemClick(View v, PopupMenu.MenuItem2 menuItem)
            {
                // resetList runs before the chosen id is stored because it would otherwise
                // overwrite the selection with SEX_ALL; then page 1 is loaded with the new filter.
                resetList();
                sexFilter = menuItem.getId();
                loadPage(pageIndex, sexFilter);
            }
        });
    }

    @Override
    public void handlerMessage(Message msg)
    {
        switch (msg.what)
        {
            case LOADED_WHAT:
                dismissLoading();
                TalkListRequest talks = (TalkListRequest) msg.obj;
                // When the login check fails the list only stops its indicators, leaving current
                // rows as they are.
                if (!talks.verifyLoginAndToast(getApplicationContext()))
                {
                    onLoadFinished();
                    return;
                }
                items.addAll(talks.getList());
                adapter.notifyDataSetChanged();
                // The empty prompt depends on the whole list, not the new page, so an empty later
                // page keeps existing rows visible.
                if (items.size() == 0)
                {
                    findViewById(R.id.prompt).setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.prompt_icon))
                            .setImageResource(R.drawable.ic_result_null);
                    ((TextView) findViewById(R.id.prompt_txt)).setText(getString(R.string.nearby_prompt_no_item));
                }
                else
                {
                    listView.setVisibility(View.VISIBLE);
                    findViewById(R.id.prompt).setVisibility(View.GONE);
                }
                onRefreshFinished();
                // A page with rows advances pageIndex and enables load-more; an empty page sets
                // pageIndex to -1 and disables it. E.g. pages 1 and 2 return rows, page 3 returns
                // none, so pageIndex ends at -1 and no further page is requested.
                if (talks.getList().size() > 0)
                {
                    pageIndex++;
                    listView.setPullLoadEnable(true);
                }
                else
                {
                    pageIndex = -1;
                    listView.setPullLoadEnable(false);
                }
                break;
            case FAILED_WHAT:
                // Failure clears all rows and disables paging, showing only the prompt area.
                dismissLoading();
                if (items != null)
                    items.clear();
                onRefreshFinished();
                pageIndex = -1;
                listView.setPullLoadEnable(false);
                findViewById(R.id.prompt).setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (Activity.RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                case LOGIN_REQUEST:
                    // After a successful login the full location-then-load sequence starts, since
                    // onCreate skipped it.
                    loadWithLocation();
                    break;
            }
        }
        else
        {
            if (LOGIN_REQUEST == requestCode)
                finish();
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_btn_right:
                // The right title button anchors the sex-filter popup.
                showSexFilter(view);
                break;
        }
    }
}
