/*
 * Shows one job application: it reads an ApplyWorkItem from the launching intent or from saved
 * state, fills a summary header, then requests the list of application records for that job and
 * month. onCreate runs initViews, bindData and loadApplyRecords in that order. bindData writes
 * into the views that initViews finds, and the loader result is appended to the records list and
 * adapter that initViews creates. The loader callback posts message 10000 with the loader
 * attached, and handlerMessage appends the returned items so the inner adapter redraws. Tapping
 * the header opens the job detail screen for the same job.
 */
package com.iss.yimi.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.work.WorkDetailActivityV6;
import com.iss.yimi.activity.work.request.FavoriteWorkLoader;
import com.iss.yimi.db.model.Area;
import com.iss.yimi.db.model.City;
import com.iss.yimi.model.ApplyWorkItem;
import com.iss.yimi.model.Welfare;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.RegionLookup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/*
 * 申请的工作的详细信息
 */
public class ApplyWorkDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The same key is used for the launching intent extra and for the saved-state bundle, so a
	 * first launch and a recreation read the item from the same entry.
	 */
	public static final String EXTRA_APPLY_WORK_ITEM = "apply_work_item"; // 获取
																			// 申请的工作对象

	private TextView tvMonth = null, // 时间
			tvJobName = null, // 企业名称
			tvCompany = null, // 工作名称
			tvJobPay = null, // 工资待遇
			tvDistance = null; // 工作地址
	private LinearLayout welfareLayout = null; // 福利图片列表

	private LinearLayout.LayoutParams welfareParams = null; // 福利图片div参数

	// 申请的工作对象
	private ApplyWorkItem applyWorkItem = null;
	private ListView listView = null; // 申请记录
	private ArrayList<JSONObject> records = null; // 记录数据集
	private ApplyWorkAdapter adapter = null; // 数据适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_apply_detail_info);
		// On first creation the item comes from the intent. After recreation it comes from what
		// onSaveInstanceState stored. If the extra is absent, applyWorkItem stays null, and
		// bindData and loadApplyRecords then do nothing.
		if (savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			applyWorkItem = (ApplyWorkItem) bundle
					.getSerializable(EXTRA_APPLY_WORK_ITEM);
		} else {
			applyWorkItem = (ApplyWorkItem) savedInstanceState
					.getSerializable(EXTRA_APPLY_WORK_ITEM);
		}

		initViews();// 初始化控件
		bindData(); // 绑定工作汇总信息
		loadApplyRecords(); // 加载申请记录

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the item across recreation, so onCreate does not depend on the intent a second
		// time.
		outState.putSerializable(EXTRA_APPLY_WORK_ITEM, applyWorkItem);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		setTitle("我申请的");
		setBtnLeft(R.drawable.btn_back, this);
		tvMonth = (TextView) findViewById(R.id.tv_month);
		tvJobName = (TextView) findViewById(R.id.hot_job_name);
		tvJobPay = (TextView) findViewById(R.id.hot_job_pay);
		tvCompany = (TextView) findViewById(R.id.hot_job_company);
		welfareLayout = (LinearLayout) findViewById(R.id.hot_job_fuli);
		tvDistance = (TextView) findViewById(R.id.hot_job_distance);
		// 列表
		listView = (ListView) findViewById(R.id.list);
		// 初始化数据会话集
		records = new ArrayList<JSONObject>();
		// 初始化适配
		adapter = new ApplyWorkAdapter(this, records);
		listView.setAdapter(adapter);
		// 添加监听器
		findViewById(R.id.root).setOnClickListener(this);
	}

	/**
	 * 绑定工作汇总信息
	 */
	private void bindData() {
		// The month line converts create_time from yyyy-MM-dd to yyyy年M月, which drops a leading
		// zero from the month, and inserts it into the v4_apply_detail_prompt string.
		if (applyWorkItem != null) {
			// 绑定月份信息
			tvMonth.setText(getString(
					R.string.v4_apply_detail_prompt,
					FormatDataUtils.convertDateFormat(
							applyWorkItem.getCreate_time(), "yyyy-MM-dd",
							"yyyy年M月")));
			// tvCompany receives the job name and tvJobName receives the company nickname.
			tvCompany.setText(applyWorkItem.getJob_name());
			tvJobPay.setText(getResources().getString(
					R.string.v3_salary_yuan_placeholder,
					applyWorkItem.getSalary()));
			tvJobName.setText(applyWorkItem.getQiye_nick());
			ArrayList<Welfare> wels = applyWorkItem.getWels();
			// 福利数量
			int count = wels.size();
			// Clears earlier icons so that binding again does not stack duplicates.
			welfareLayout.removeAllViews();
			for (int i = 0; i < count; i++) {
				// The layout params are built lazily on the first welfare and then shared by every
				// icon. Each icon is a square of work_item_welfs_width_height with one_dp of
				// margin on both sides. With no welfare entries they are never created.
				if (welfareParams == null) {
					welfareParams = new LinearLayout.LayoutParams(
							getResources().getDimensionPixelSize(
									R.dimen.work_item_welfs_width_height),
							getResources().getDimensionPixelSize(
									R.dimen.work_item_welfs_width_height));
					welfareParams.leftMargin = getResources()
							.getDimensionPixelSize(R.dimen.one_dp);
					welfareParams.rightMargin = getResources()
							.getDimensionPixelSize(R.dimen.one_dp);
				}
				Welfare item = wels.get(i);
				ImageView img = new ImageView(this);
				img.setAdjustViewBounds(true);
				img.setLayoutParams(welfareParams);
				img.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage(this, img,
						item.getWef_img());
				welfareLayout.addView(img);
			}
			// The address line is the city and district joined by FormatDataUtils.joinNameParts.
			tvDistance.setText(FormatDataUtils.joinNameParts(
					applyWorkItem.getCity(), applyWorkItem.getDistrict()));
		}
	}

	/**
	 * 加载申请记录
	 */
	private void loadApplyRecords() {
		// The request sends job_id and create_data. create_data is the month of create_time in
		// yyyy-MM form, so the records are limited to that job and month.
		if (applyWorkItem != null) {
			final FavoriteWorkLoader loader = new FavoriteWorkLoader();
			Bundle params = new Bundle();
			params.putString("job_id", applyWorkItem.getJob_id());
			params.putString("create_data", FormatDataUtils.convertDateFormat(
					applyWorkItem.getCreate_time(), "yyyy-MM-dd", "yyyy-MM"));
			loader.load(this, params, new BaseOperate.OperateCallback() {
				@Override
				public void onFinished() {
					if (loader != null) {
						// The result is not used inside the callback. It is handed to
						// handlerMessage through the activity handler, with what 10000 and the
						// loader as obj.
						getHandler().sendMessage(
								getHandler().obtainMessage(10000, loader));
					}
				}
			});
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		switch (msg.what) {
		case 10000:// 申请记录
			FavoriteWorkLoader operate = (FavoriteWorkLoader) msg.obj;
			// Items are appended only when verifyLoginAndToast returns true. They are added to the
			// existing list rather than replacing it, so each further load adds to what is already
			// shown.
			if (operate.verifyLoginAndToast(this)) {
				records.addAll(operate.getItems());
				adapter.notifyDataSetChanged();

			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;

		case R.id.root:
			Bundle bundle = new Bundle();
			// Passes the job id and the company id and nickname from the same item to
			// WorkDetailActivityV6.
			bundle.putString("job_id", applyWorkItem.getJob_id());
			bundle.putString("company_id", applyWorkItem.getQiye_id());
			bundle.putString("company_name", applyWorkItem.getQiye_nick());
			startOtherActivity(WorkDetailActivityV6.class, bundle);
			break;
		}
	}

	/**
	 * Adapter for the application record rows. The resource id passed to super is 0 because
	 * getView inflates its own row layout. The constructor picks the date format once: it includes
	 * the year only when the application was made in a year other than the current one.
	 */
	private class ApplyWorkAdapter extends ArrayAdapter<JSONObject> {
		private String dateFormat = "M月d日";
		private String datePattern = "yyyy-MM-dd HH:mm:ss";

		public ApplyWorkAdapter(Context context, List<JSONObject> dataSet) {
			// This reads the outer applyWorkItem, which onCreate sets before initViews builds this
			// adapter.
			super(context, 0, dataSet);
			// 是否是跨年时间
			Calendar current = Calendar.getInstance();
			int currentYear = current.get(Calendar.YEAR);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					datePattern);
			try {
				if (applyWorkItem != null) {
					current.setTime(simpleDateFormat
							.parse(applyWorkItem.getCreate_time()));
					// For example, an application created in an earlier year switches the format
					// to yyyy年M月d日, while one from the current year keeps M月d日. If create_time
					// does not match yyyy-MM-dd HH:mm:ss, the ParseException is caught and the
					// shorter format stays.
					if (currentYear != current.get(Calendar.YEAR)) {
						dateFormat = "yyyy年M月d日";
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Uses the usual ViewHolder recycling: a new row is inflated and its child views are
			// cached in the tag, and a recycled row reads them back.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.apply_detail_list_item, null);
				holder = new ViewHolder();
				holder.numberView = (TextView) convertView
						.findViewById(R.id.tv_num);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_address);
				holder.statusView = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.tv_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject item = getItem(position);
			// Numbers count down. With 5 records, position 0 shows 5 and position 4 shows 1.
			holder.numberView.setText(String.valueOf(getCount() - position));
			holder.nameView.setText(item.optString("dealer_name"));
			// When isCenter is 0 the raw address is shown. Otherwise the city name, area name and
			// address are concatenated with no separator, and a city or area id that RegionLookup
			// cannot resolve is simply left out.
			if (item.optInt("isCenter") == 0) {
				holder.addressView.setText(item.optString("address"));
			} else {
				StringBuffer addresSb = new StringBuffer();
				City city = RegionLookup.getInstance().findCityById(
						item.optString("city_id"));
				if (city != null) {
					addresSb.append(city.getCity());
				}
				Area area = RegionLookup.getInstance().findAreaById(
						item.optString("district_id"));
				if (area != null) {
					addresSb.append(area.getArea());
				}
				addresSb.append(item.optString("address"));
				holder.addressView.setText(addresSb.toString());
			}

			holder.statusView.setText(item.optString("state"));

			// Each row's create_time is reformatted from datePattern to the dateFormat chosen in
			// the constructor.
			String dateStr = FormatDataUtils.convertDateFormat(
					item.optString("create_time"), this.datePattern,
					this.dateFormat);
			holder.dateView.setText(dateStr);
			return convertView;
		}

		private class ViewHolder {
			TextView numberView;
			TextView nameView;
			TextView addressView;
			TextView statusView;
			TextView dateView;
		}
	}

}
