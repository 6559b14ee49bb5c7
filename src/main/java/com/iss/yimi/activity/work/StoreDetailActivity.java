/*
 * Shows one store's details fetched by the pid extra: an image, the address, optional work hours
 * and traffic rows, and a navigation button when the response has usable GPS coordinates.
 * loadDetail sends the request and, when it finishes, posts REQUEST_DETAIL with the BaseOperate as
 * msg.obj. handlerMessage checks it with verifyLoginAndToast and passes the JSON to showDetail,
 * which also keeps it in detail for the navigation click. The coordinates are checked twice, once
 * to reveal the button and again when it is pressed.
 */
package com.iss.yimi.activity.work;

import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.msg.map.MapNavigator;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class StoreDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as this activity's handler message code, not as an activity request code.
     */
    public static final int REQUEST_DETAIL = 30000;

    ImageView imageView;
    View workTimeContainer;
    TextView workTimeView;
    TextView addressView;
    View trafficContainer;
    TextView trafficView;
    View navigateButton;
    String pid;
    /**
     * Set only in showDetail and read by the store_navigation click.
     */
    JSONObject detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.store_detail);

        setTitle("门店详情");
        setBtnLeft(R.drawable.btn_back, this);

        initViews();

        loadDetail();
    }

    /**
     * 拉取门店详情
     */
    private void loadDetail() {
        // Without extras pid stays null, and the request is still sent with that null value.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            pid = b.getString("pid");
        }
        Bundle params = new Bundle();
        params.putString("pid", pid);
        final BaseOperate operate = new BaseOperate();
        operate.fetchData(this, ApiUrls.getStoreDetailUrl(), params, new BaseOperate.OperateCallback() {
            @Override
            public void onFinished() {
                // The callback only posts a message, so the views are filled in handlerMessage on
                // the handler's thread.
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DETAIL, operate));
            }
        });
    }

    private void initViews() {
        imageView = findViewById(R.id.v6_store_img);
        workTimeContainer = findViewById(R.id.store_time_con);
        workTimeView = findViewById(R.id.store_time);
        addressView = findViewById(R.id.store_addr);
        trafficView = findViewById(R.id.store_traffic);
        trafficContainer = findViewById(R.id.store_traffic_con);
        navigateButton = findViewById(R.id.store_navigation);
        navigateButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void handlerMessage(Message msg) {
        switch (msg.what) {
            case REQUEST_DETAIL:
                BaseOperate operate = (BaseOperate) msg.obj;
                // Nothing is shown unless verifyLoginAndToast passes; an exception while filling
                // the views is swallowed, leaving whatever was set before it.
                if (operate.verifyLoginAndToast(this)) {
                    try {
                        this.showDetail(operate.getJson());
                    } catch (Exception e) {
                    }

                }
                break;

            default:
                break;
        }
    }

    private void showDetail(JSONObject json) {
        detail = json;
        String img = json.optString("img", "");
        if (!StringUtils.isEmptyString(img)) {
            DisplayMetrics metrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            if (imageView.getLayoutParams() != null) {
                // The image height is scaled to 300/640 of the screen width, multiplying before
                // dividing so int math keeps precision: 1080 px wide gives 1080 * 300 / 640 = 506
                // px, truncated from 506.25.
                imageView.getLayoutParams().height = metrics.widthPixels * 300 / 640;
            } else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, metrics.widthPixels * 300 / 640));
            }
            // The image is loaded resized to the screen width, matching the height set above.
            ImageLoader.getInstance().displayImageResized(this, imageView, img, metrics.widthPixels, false);
        }
        String address = json.optString("address", "");
        addressView.setText(address);
        String work_time = json.optString("work_time", "");
        // A blank work time or traffic value hides its whole row, so no empty label is shown.
        if (StringUtils.isBlank(work_time)) {
            workTimeContainer.setVisibility(View.GONE);
        } else {
            workTimeView.setText(work_time);
            workTimeContainer.setVisibility(View.VISIBLE);
        }
        String traffic = json.optString("traffic", "");
        if (StringUtils.isBlank(traffic)) {
            trafficContainer.setVisibility(View.GONE);
        } else {
            trafficView.setText(traffic);
            trafficContainer.setVisibility(View.VISIBLE);
        }
        JSONObject gps = json.optJSONObject("gps");
        if (gps != null) {
            String lat = gps.optString("lat", "");
            String lng = gps.optString("lng", "");
            // The button is shown only when both lat and lng are non-blank and neither is the
            // string "0".
            if (!StringUtils.isBlank(lat) && !StringUtils.isBlank(lng) && !lat.equals("0") && !lng.equals("0")) {
                navigateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                finish();
                break;
            case R.id.store_navigation:
                // The same coordinate test is repeated at click time. Both analytics events fire
                // only when navigation goes ahead, and a coordinate that fails Double.parseDouble
                // is swallowed so the tap does nothing; note that MapNavigator.showMap takes lng
                // before lat.
                JSONObject gps = detail.optJSONObject("gps");
                if (gps != null) {
                    String lat = gps.optString("lat", "");
                    String lng = gps.optString("lng", "");
                    if (!StringUtils.isBlank(lat) && !StringUtils.isBlank(lng) && !lat.equals("0") && !lng.equals("0")) {
                        MobclickAgent.onEvent(this, "store_notification_map");
                        TCAgent.onEvent(StoreDetailActivity.this, "store_notification_map");
                        String address = addressView.getText().toString();
                        try {
                            MapNavigator.showMap(StoreDetailActivity.this, Double.parseDouble(lng), Double.parseDouble(lat), address);
                        } catch (Exception e) {
                        }

                    }
                }
                break;
        }
    }
}
