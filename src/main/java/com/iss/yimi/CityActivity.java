/*
 * Picker listing the cities of one province, read from the local database by the province passed
 * in the intent extras. Tapping a row returns that city and the province with RESULT_OK and closes
 * the screen. The row whose id equals the passed current city id shows a check icon. Missing
 * extras or a missing province finish the screen at once.
 */
package com.iss.yimi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.StringUtils;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends BaseActivity implements OnClickListener {
	public final static String EXTRA_PROVINCE = "province";
	public final static String EXTRA_CURRENT_CITY_ID = "current_city_id";
	private ListView listView = null;
	private Province province = null;
	private ArrayList<City> cities = null;
	private CityListAdapter adapter = null;
	private String currentCityId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_activity);
		initContent();
	}

	private void initContent() {
		// Without extras the screen finishes and nothing else is set up.
		if (this.getIntent().getExtras() == null) {
			finish();
		} else {
			province = (Province) this.getIntent().getExtras()
					.getSerializable(CityActivity.EXTRA_PROVINCE);

			currentCityId = this.getIntent().getExtras()
					.getString(CityActivity.EXTRA_CURRENT_CITY_ID);

			if (this.province == null) {
				finish();
			} else {
				// The title comes from the province, and the back button reuses this activity's
				// onClick.
				setTitle(province.getProvince());
				setBtnLeft(R.drawable.btn_back, this);

				listView = (ListView) findViewById(R.id.list);

				FinalDb finalDb = DbManager.getInstance().getDatabase(
						getApplicationContext());
				this.cities = new ArrayList<City>();
				// Selects rows whose father column equals the province id; for example, province
				// id 12 gives the clause father = '12'.
				this.cities.addAll(finalDb.findAllByWhere(City.class, "father = '"
						+ this.province.getProvinceID() + "'"));
				this.adapter = new CityListAdapter(this,
						this.cities, currentCityId);

				// Header and footer inflate the same layout and are added as non-selectable, so
				// taps on them are not reported to the item listener.
				View headerView = LayoutInflater.from(this).inflate(
						R.layout.data_header_view, null);
				View footerView = LayoutInflater.from(this).inflate(
						R.layout.data_header_view, null);
				listView = (ListView) findViewById(R.id.list);
				listView.addHeaderView(headerView, null, false);
				listView.addFooterView(footerView, null, false);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// ListView positions count the header, so the header count is subtracted:
						// with one header, tapping the first city gives arg2 = 1 and adapter index
						// 0.
						City city = (City) adapter
						.getItem(arg2	- listView.getHeaderViewsCount());

						Intent resultIntent = new Intent();
						resultIntent.putExtra("city", city);
						resultIntent.putExtra("province", province);
						CityActivity.this.setResult(RESULT_OK, resultIntent);
						finish();
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	public class CityListAdapter extends ArrayAdapter<City> {
		private String currentCityId = null;

		public CityListAdapter(Context context, List<City> objects) {
			// The resource id 0 is never used, because getView inflates its own row layout.
			super(context, 0, objects);
		}

		public CityListAdapter(Context context, List<City> objects,
				String currentCityId) {
			super(context, 0, objects);
			this.currentCityId = currentCityId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views cached in a ViewHolder tag; recycled rows reuse
			// the cached views instead of searching again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.list_simple_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.text);
				holder.iconView = (ImageView) convertView.findViewById(R.id.select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			City city = (City) getItem(position);
			holder.nameView.setText(city.getCity());

			// A null or empty current id marks no row; every other row is set GONE explicitly,
			// because a recycled view keeps its previous visibility.
			if (!StringUtils.isEmptyString(currentCityId)
					&& currentCityId.equals(city.getCityID())) {
				holder.iconView.setVisibility(View.VISIBLE);

			} else {
				holder.iconView.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView nameView;
			private ImageView iconView;
		}
	}
}
