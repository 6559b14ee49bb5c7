/*
 * Lets the user pick one report reason from a server-provided list and submit a report about a
 * talk, a user, or both. initView reads the talk_id and reported_id extras, binds ReasonAdapter to
 * the list and calls loadReasonList. Every network callback posts its request object to the
 * handler with a message code, and handlerMessage applies the result. The chosen reason's key
 * lives in ReasonAdapter.selectedId. Tapping the title's submit text calls submitReport, which
 * sends a DataRequest for the talk, a StatusRequest for the user, or both, and dismissing the
 * success dialog sets RESULT_OK and finishes.
 */
package com.iss.yimi.activity.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.service.request.DataRequest;
import com.iss.yimi.activity.service.request.KeyValueListRequest;
import com.iss.yimi.activity.service.request.StatusRequest;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MicunJubaoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys read in initView. Either, both or neither may be present, and submitReport sends
     * one request for each id that is non-empty.
     */
    public static final String EXTRA_TALK_ID = "talk_id";
    public static final String EXTRA_REPORTED_ID = "reported_id";
    /**
     * Message codes that the network callbacks post to the handler; each one tells handlerMessage
     * which request class msg.obj holds.
     */
    private final int MSG_LOAD_REASONS = 10000;
    private final int MSG_SUBMIT_TALK_REPORT = 10001;
    private final int MSG_SUBMIT_USER_REPORT = 10002;
    private String talkId;
    private String reportedId;
    private XListView listView;
    private ArrayList<HashMap<String, String>> reasonItems;
    private ReasonAdapter reasonAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.micun_jubao_activity);
        initView();
    }

    public void releaseData() {
        super.onDestroy();
        if (reasonItems != null) reasonItems.clear();
    }

    private void initView() {
        // The extras are read only when present; if reading them throws, a missing-parameter toast
        // is shown and the activity closes before any view is set up.
        try {
            if (getIntent().hasExtra(EXTRA_TALK_ID)) talkId = getIntent().getExtras().getString(EXTRA_TALK_ID);
            if (getIntent().hasExtra(EXTRA_REPORTED_ID))
                reportedId = getIntent().getExtras().getString(EXTRA_REPORTED_ID);
        } catch (Exception e) {
            DialogUtils.showToast(this, getString(R.string.error_missing_parameter));
            finish();
            return;
        }
        setTitle(getString(R.string.service_micun_jubao));
        setBtnLeft(R.drawable.btn_back, this);
        setOperateTxt(getString(R.string.submit), this);
        listView = (XListView) findViewById(R.id.list);
        // Pull-to-refresh and load-more are both disabled because the reason list is fetched once,
        // by loadReasonList.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        reasonItems = new ArrayList<>();
        reasonAdapter = new ReasonAdapter(MicunJubaoActivity.this, reasonItems);
        listView.setAdapter(reasonAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts XListView header views, so they are subtracted to
                // index the adapter; with one header, the first reason arrives as position 1 and
                // maps to item 0.
                HashMap<String, String> item = reasonAdapter
                        .getItem(position - listView.getHeaderViewsCount());
                // Only the reason's "key" is stored; tapping another row replaces it, and the
                // refresh moves the check mark.
                reasonAdapter.setSelectId(item.get("key"));
                reasonAdapter.notifyDataSetChanged();
            }
        });

        loadReasonList();
    }

    private void loadReasonList() {
        final KeyValueListRequest request = new KeyValueListRequest();
        // The request is sent with no parameters, and its completion callback forwards the request
        // object to the handler under MSG_LOAD_REASONS so handlerMessage fills the list.
        request.request(this, null, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                if (request != null) getHandler().sendMessage(getHandler().obtainMessage(MSG_LOAD_REASONS, request));
            }
        });
    }

    private void submitReport(String report, String talkId, String reportedId) {
        // Nothing is sent when the selected key is empty as judged by StringUtils.isEmptyString; a
        // prompt asks for a reason instead.
        if (StringUtils.isEmptyString(report)) {
            DialogUtils.showPromptWithDismiss(MicunJubaoActivity.this, 0, true, getString(R.string.prompt), "请选择举报原因", getString(R.string
                    .good), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, null);
        } else {
            // When a report is sent, the submit button stays disabled until a report response message arrives.
            if ((talkId != null && talkId.length() > 0) || (reportedId != null && reportedId.length() > 0))
                setOperateTxtEnable(false);
            // Both requests are given this same Bundle, so when both ids are set the user report's
            // Bundle also holds type and talk_id. If neither id is set, nothing is sent and the
            // button stays enabled.
            Bundle param = new Bundle();
            if (talkId != null && talkId.length() > 0) {
                final DataRequest dataRequest = new DataRequest();
                param.putString("type", report);
                param.putString("talk_id", talkId);
                // The talk report carries the reason key as "type" plus talk_id, and its reply
                // comes back as MSG_SUBMIT_TALK_REPORT.
                dataRequest.request(MicunJubaoActivity.this, param, new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        if (dataRequest != null)
                            getHandler().sendMessage(getHandler().obtainMessage(MSG_SUBMIT_TALK_REPORT, dataRequest));
                    }
                });
            }

            if (reportedId != null && reportedId.length() > 0) {
                final StatusRequest statusRequest = new StatusRequest();
                // The user report carries the same reason key as report_reason together with
                // reported_id.
                param.putString("report_reason", report);
                param.putString("reported_id", reportedId);
                statusRequest.request(MicunJubaoActivity.this, param, new BaseOperate.OperateCallback() {
                    @Override
                    public void onFinished() {
                        if (statusRequest != null)
                            getHandler().sendMessage(getHandler().obtainMessage(MSG_SUBMIT_USER_REPORT, statusRequest));
                    }
                });
            }
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
        KeyValueListRequest request1;
        switch (msg.what) {
            case MSG_LOAD_REASONS:
                request1 = (KeyValueListRequest) msg.obj;
                if (request1.verifyLoginAndToast(MicunJubaoActivity.this)) {
                    // Entries are appended to the same list the adapter was built on, so
                    // notifyDataSetChanged is enough to show them.
                    reasonItems.addAll(request1.getEntries());
                    reasonAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_SUBMIT_TALK_REPORT:
                // The submit button is re-enabled on every report reply, whether or not
                // verifyLoginAndToast accepts it.
                setOperateTxtEnable(true);
                DataRequest request2 = (DataRequest) msg.obj;
                if (request2.verifyLoginAndToast(MicunJubaoActivity.this)) {
                    DialogUtils.showPromptWithDismiss(MicunJubaoActivity.this, 0, true, getString(R.string.prompt),
                            "举报成功！\n我们会尽快处理，感谢您的支持。", getString(R.string.good), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                }
                            }, new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Dismissing the success dialog returns RESULT_OK to the
                                    // caller and closes the screen; the dialog button's own click
                                    // handler does nothing.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                }
                break;
            case MSG_SUBMIT_USER_REPORT:
                setOperateTxtEnable(true);
                StatusRequest request3 = (StatusRequest) msg.obj;
                // Handled the same way as the talk report: re-enable, check the reply, then show
                // the success dialog.
                if (request3.verifyLoginAndToast(MicunJubaoActivity.this)) {
                    DialogUtils.showPromptWithDismiss(MicunJubaoActivity.this, 0, true, getString(R.string.prompt),
                            "举报成功！\n我们会尽快处理，感谢您的支持。", getString(R.string.good), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.include_title_txt_right:
                // The stored key, not the displayed text, is what gets submitted.
                submitReport(reasonAdapter.getSelectedId(), talkId, reportedId);
                break;
        }
    }

    /**
     * Each item is a map whose "value" is displayed and whose "key" identifies the reason; the
     * resource id given to super is 0 because getView inflates list_simple_item itself.
     */
    private class ReasonAdapter extends ArrayAdapter<HashMap<String, String>> {


        private String selectedId = null;

        public ReasonAdapter(Context context, List<HashMap<String, String>> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_simple_item,
                        null);
                holder.valueText = (TextView) convertView.findViewById(R.id.text);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HashMap<String, String> item = getItem(position);
            holder.valueText.setText(item.get("value"));
            // The select icon is shown only on rows whose key equals selectedId, and it is hidden
            // everywhere while nothing is selected.
            if (!StringUtils.isEmptyString(selectedId) && selectedId.equals(item.get("key")))
                holder.selectIcon.setVisibility(View.VISIBLE);
            else
                holder.selectIcon.setVisibility(View.GONE);
            return convertView;
        }

        public String getSelectedId() {
            return selectedId;
        }

        public void setSelectId(String id) {
            selectedId = id;
        }

        private class ViewHolder {
            private TextView valueText;
            private ImageView selectIcon;
        }
    }
}
