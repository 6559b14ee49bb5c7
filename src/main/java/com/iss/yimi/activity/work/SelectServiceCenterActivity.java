/*
 * Shows the service centers passed in through the intent and submits the chosen one's place id
 * with ApplyJobAuditionPlaceRequest. The launch extras Bundle doubles as the request parameters:
 * the title, show_recommend and array keys are removed, and place_id and aud_id are added before
 * the request loads. The request's callback posts MSG_SUBMIT_DONE, and handlerMessage either
 * finishes with RESULT_OK or shows a dialog chosen by the error code. For error 11002 the user is
 * sent to FirstUpdateBaseInfoActivity, and when that returns RESULT_OK the same submit runs again.
 */
package com.iss.yimi.activity.work;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.account.FirstUpdateBaseInfoActivity;
import com.iss.yimi.activity.work.request.ApplyJobAuditionPlaceRequest;
import com.iss.yimi.db.model.Area;
import com.iss.yimi.db.model.City;
import com.iss.yimi.model.ServiceCenterItem;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.RegionLookup;
import com.iss.yimi.view.PromptDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectServiceCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * REQUEST_LOGIN is the request code used to open FirstUpdateBaseInfoActivity; onActivityResult
     * resubmits only for this code.
     */
    private final int MSG_SUBMIT_DONE = 10000;
    private final int REQUEST_LOGIN = 20000;

    private LinearLayout contentLayout;

    /**
     * When true, the first row gets the recommended badge; read once from the extras.
     */
    private boolean showRecommend = false;
    private ListView listView;
    private ArrayList<ServiceCenterItem> centers;
    private ServiceCenterAdapter adapter;
    /**
     * The launch extras, kept for the whole activity and edited in place: whatever keys remain at
     * submit time are sent as the request parameters.
     */
    private Bundle args;

    private String audId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_service_center_activity);

        args = getIntent().getExtras();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (centers != null) {
            centers.clear();
        }
    }

    private void initViews() {
        setBtnLeft(R.drawable.btn_back, this);

        // Extras are required here, since args is used without a null check. title and
        // show_recommend are removed so they are not sent; audId stays in args and is also sent as
        // aud_id on submit.
        setTitle(args.getString("title"));
        args.remove("title");// 从参数列表删除
        showRecommend = args.getBoolean("show_recommend");
        args.remove("show_recommend");
        audId = args.getString("audId");

        findViewById(R.id.cb_submit).setOnClickListener(this);

        contentLayout = findViewById(R.id.ll_content);

        listView = findViewById(R.id.list);

        // The array extra is cast to a list of ServiceCenterItem; when it is absent the list is
        // empty, no row can be chosen, and submit always shows the prompt.
        centers = (ArrayList<ServiceCenterItem>) args.getSerializable("array");

        if (centers == null) {
            centers = new ArrayList<ServiceCenterItem>();
        }

        adapter = new ServiceCenterAdapter(this, centers);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only records the selection and redraws the rows; nothing is sent until
                // cb_submit is pressed. The position is used directly because this ListView has no
                // headers.
                adapter.setCurrentPosition(position);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void submit() {
        // 没有服务地点提示
        if (adapter.getCurrentPosition() < 0) {
            DialogUtils.showDefaultPrompt(this, "您可以选择一个服务地点来接待您，\n并为您安排面试。",
                    (View.OnClickListener) null, (DialogInterface.OnDismissListener) null);
            return;
        }

        // The center list is dropped from the parameters before sending; on a repeated submit the
        // key is already gone and the remove does nothing.
        args.remove("array");
        final ApplyJobAuditionPlaceRequest request = new ApplyJobAuditionPlaceRequest();
        ServiceCenterItem item = adapter.getItem(adapter.getCurrentPosition());
        // Both keys are overwritten on each submit, so a retry after the base-info screen sends
        // the current selection.
        args.putString("place_id", item.getPid());
        args.putString("aud_id", audId);
        request.load(getApplicationContext(), args, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                if (request != null) {
                    // The finished request travels as msg.obj, and handlerMessage casts it back to
                    // ApplyJobAuditionPlaceRequest.
                    getHandler().sendMessage(getHandler().obtainMessage(MSG_SUBMIT_DONE, request));
                }
            }
        });
    }

    @Override
    public void handlerMessage(Message msg) {
        // Any exception while handling the result is printed and swallowed, leaving the screen as
        // it is.
        try {
            switch (msg.what) {
                case MSG_SUBMIT_DONE:
                    ApplyJobAuditionPlaceRequest request = (ApplyJobAuditionPlaceRequest) msg.obj;
                    if (request.isSuccess()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        switch (request.getErrorCode()) {
                            case 11001:   //  报名完成
                                // The result is set before the dialog shows, so the caller gets
                                // RESULT_OK whether the user taps the button or dismisses the
                                // dialog; both paths finish.
                                setResult(RESULT_OK);
                                PromptDialog confirmDialog = new PromptDialog(SelectServiceCenterActivity.this);
                                confirmDialog.setContent(request.getErrorMessage());
                                confirmDialog.setConfirmButton("好", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                });
                                confirmDialog.show();
                                break;
                            case 11002:   //  没有填写基本信息
                                // This dialog does not finish the screen; once the base-info
                                // screen returns RESULT_OK, onActivityResult calls submit again
                                // with the same selection.
                                PromptDialog updateDialog = new PromptDialog(SelectServiceCenterActivity.this);
                                updateDialog.setContent(request.getErrorMessage());
                                updateDialog.setConfirmButton("好", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startOtherActivity(FirstUpdateBaseInfoActivity.class, null, REQUEST_LOGIN);
                                    }
                                });
                                updateDialog.show();
                                break;
                            default:
                                // 2068 等仅提示，不关闭页面
                            {
                                // Other codes only show the server message with a no-op button, so
                                // the user can pick again and resubmit.
                                DialogUtils.showDefaultPrompt(SelectServiceCenterActivity.this, request.getErrorMessage(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }, null);
                            }
                            break;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK under REQUEST_LOGIN resubmits; backing out of the base-info screen leaves
        // the user here with the selection intact.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_LOGIN:
                    submit();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                // The back button in the title bar reports RESULT_CANCELED explicitly before
                // closing.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.cb_submit:
                submit();
                break;
        }
    }

    /**
     * Keeps a single selected index, -1 for none, which the activity reads on submit and writes on
     * each tap.
     */
    private class ServiceCenterAdapter extends ArrayAdapter<ServiceCenterItem> {
        private int selectedPosition = -1;

        public ServiceCenterAdapter(Context context, List<ServiceCenterItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the tag-held ViewHolder, so every visibility below is set
            // both ways; otherwise a reused row would keep the check mark or badge of the row it
            // last showed.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.work_service_center_item, null);

                holder.selectedIcon = convertView.findViewById(R.id.iv_selected);
                holder.recommendIcon = convertView.findViewById(R.id.iv_recommend);

                holder.nameView = convertView.findViewById(R.id.tv_name);
                holder.addressView = convertView.findViewById(R.id.tv_address);
                holder.distanceView = convertView.findViewById(R.id.tv_distance);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ServiceCenterItem item = getItem(position);

            // 显示选中
            if (selectedPosition == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }

            // 显示名称
            holder.nameView.setText(item.getName());

            // 显示是否推荐
            if (showRecommend && position == 0) {
                holder.recommendIcon.setVisibility(View.VISIBLE);
            } else {
                holder.recommendIcon.setVisibility(View.GONE);
            }

            // City name, district name and detailed address are joined with no separator, and a
            // failed lookup is skipped: city "A", no district, address "B" gives "AB".
            StringBuffer addBuffer = new StringBuffer();
            // 显示城市
            City city = RegionLookup.getInstance().findCityById(item.getCity_id());
            if (city != null) {
                addBuffer.append(city.getCity());
            }
            // 显示区域
            Area area = RegionLookup.getInstance().findAreaById(item.getDistrict_id());
            if (area != null) {
                addBuffer.append(area.getArea());
            }
            // 显示详细地址
            addBuffer.append(item.getAddress());
            holder.addressView.setText(addBuffer.toString());

            // 显示距离
            holder.distanceView.setText(FormatDataUtils.formatDistanceCoarse(item.getDistance()));

            return convertView;
        }

        public int getCurrentPosition() {
            return selectedPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.selectedPosition = currentPosition;
        }

        private class ViewHolder {
            ImageView selectedIcon;
            ImageView recommendIcon;

            TextView nameView;
            TextView addressView;
            TextView distanceView;
        }
    }
}
