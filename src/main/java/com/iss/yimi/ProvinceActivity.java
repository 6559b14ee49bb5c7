/*
 * Shows every province stored in the local database as a list and marks the one whose ID matches
 * the current province ID passed in. Tapping a row opens CityActivity with that province and the
 * current city ID. Whatever that screen returns is handed straight back to this screen's caller,
 * and a cancelled result closes this screen as well. All extras are read once, in initView during
 * onCreate.
 */
package com.iss.yimi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 省份选择页
 */
public class ProvinceActivity extends BaseActivity implements View.OnClickListener {

	// 标题
	public static final String EXTRA_TITLE = "title";
	// 当前所选省ID
	public static final String EXTRA_CURRENT_PROVINCE_ID = "current_province_id";
	// 当前所选市id
	public static final String EXTRA_CURRENT_CITY_ID = "current_city_id";
	// 请求CityActivity
	public static final int REQUEST_CITY = 20000;
	/** 控件 */
	private ListView listView = null;
	/** 数据 */
	private ArrayList<Province> provinces = null;
	/**
	 * Wraps the same provinces list, so getItem indexes line up with the database rows loaded
	 * below.
	 */
	private ProvinceAdapter adapter = null;
	/**
	 * Set to "" when the intent has no extras bundle, but stays null if the bundle lacks the key.
	 */
	private String currentProvinceId = null;
	private String currentCityId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);

		initView();
	}

	private void initView() {
		String title = "";
		// Each extra is guarded against a missing bundle. When the title is empty, the default
		// select_address string is shown instead.
		if (getIntent().getExtras() != null) {
			title = getIntent().getExtras().getString(EXTRA_TITLE);
		}
		if (getIntent().getExtras() != null) {
			currentProvinceId = getIntent().getExtras().getString(
					EXTRA_CURRENT_PROVINCE_ID);
		} else {
			currentProvinceId = "";
		}
		if (getIntent().getExtras() != null) {
			currentCityId = getIntent().getExtras().getString(
					EXTRA_CURRENT_CITY_ID);
		} else {
			currentCityId = "";
		}

		setTitle(StringUtils.isEmptyString(title) ? getString(R.string.select_address):title);
		setBtnLeft(R.drawable.btn_back, this);

		listView = (ListView) findViewById(R.id.list);

		FinalDb db = DbManager.getInstance().getDatabase(
				getApplicationContext());

		provinces = new ArrayList<Province>();
		// Copies every Province row into a fresh ArrayList that the adapter then uses as its
		// backing list.
		provinces.addAll(db.findAll(Province.class));
		adapter = new ProvinceAdapter(this, provinces, currentProvinceId);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.data_header_view, null);
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.data_header_view, null);
		listView = (ListView) findViewById(R.id.list);
		// Header and footer are added as non-selectable spacers inflated from the same layout, so
		// they shift row positions but ignore taps.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position counts header rows, so the header count is subtracted. With one
				// header, tapping the first province gives position 1 and index 0.
				Province province = adapter.getItem(position
						- listView.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putSerializable("province", province);
				// Passes the current city ID on so the city screen can mark it.
				bundle.putSerializable(EXTRA_CURRENT_CITY_ID, currentCityId);
				startOtherActivity(CityActivity.class, bundle, REQUEST_CITY);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled child result, including a back press in CityActivity, closes this screen
		// with no result set.
		if (resultCode == RESULT_CANCELED) {
			finish();
			return;
		}
		switch (requestCode) {
		case REQUEST_CITY:
			// Forwards the city screen's result intent unchanged to whoever started this screen.
			setResult(RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		}
	}

	/**
	 * Renders province names and shows a tick only on the row matching selectedId.
	 */
	public class ProvinceAdapter extends ArrayAdapter<Province> {
		private String selectedId = null;

		public ProvinceAdapter(Context context, List<Province> list) {
			super(context, 0, list);
		}

		public ProvinceAdapter(Context context, List<Province> list,
				String selectedId) {
			super(context, 0, list);
			this.selectedId = selectedId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated and get a ViewHolder tag; recycled rows reuse the tagged
			// views.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_simple_item, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.text);
				viewHolder.selectIcon = (ImageView) convertView
						.findViewById(R.id.select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Province province = (Province) getItem(position);
			viewHolder.nameView.setText(province.getProvince());
			// The tick is visible only when selectedId is non-empty and equals the province ID.
			// For example, selectedId "3" marks only the province whose ID is "3".
			if (StringUtils.isEmptyString(selectedId)
					|| !selectedId.equals(province.getProvinceID())) {
				viewHolder.selectIcon.setVisibility(View.GONE);
			} else {
				viewHolder.selectIcon.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView nameView;
			private ImageView selectIcon;
		}
	}

}
