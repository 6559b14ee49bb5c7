/*
 * Lets the user find a city in the cached city list by typing, then returns the chosen one.
 * onCreate copies the list from CityCache and sorts it. Each text change rebuilds matchedCities,
 * which backs the list adapter, and switches between the list and the no-result prompt. Picking a
 * city saves its id and name in PrefsStore under the hope_location keys and returns them with
 * RESULT_OK under SELECT_CODE and SELECT_NAME.
 */
package com.iss.yimi.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.activity.work.adapter.CitySelectAdapter;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.service.LocationHelper;
import com.iss.yimi.util.CityCache;
import com.pelvano.android.core.b.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 搜索工作地点
 * 
 */
public class SearchLocationActivity extends BaseActivity implements View.OnClickListener {
	public String tag = SearchLocationActivity.class.getSimpleName();

	public static final String SELECT_CODE = "select_code";
	public static final String SELECT_NAME = "select_name";

	public static final String LOCATION_CODE = "location_code";

	private ListView listView = null;
	private CitySelectAdapter cityAdapter = null;
	/**
	 * Cleared and refilled in place, because cityAdapter keeps this same list.
	 */
	private ArrayList<SelectCity> matchedCities = new ArrayList<SelectCity>();
	/**
	 * The sorted full list; it is never shown directly, only filtered into matchedCities.
	 */
	private ArrayList<SelectCity> allCities = new ArrayList<SelectCity>();

	private EditText searchEdit = null;
	private TextView noResultPrompt;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.v4_2_2_search_location_activity);
		allCities.addAll(CityCache.getInstance().getSelectCities(this));

		if (allCities == null) {
			finish();
		}

		// Sorting uses SelectCity's natural order; if the sort throws, the cache order stays.
		if (allCities.size() > 0) {
			try {
				Collections.sort(allCities);
			} catch (Exception e) {
			}
		}

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears LocationHelper's callback whenever the screen pauses.
		LocationHelper.getInstance().clearCallback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (matchedCities != null) {
			matchedCities.clear();
		}

		if (allCities != null) {
			allCities.clear();
		}
	}

	private void initViews() {
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.clear).setVisibility(View.GONE);

		searchEdit = (EditText) findViewById(R.id.search);
		listView = (ListView) findViewById(R.id.list);
		noResultPrompt = (TextView) findViewById(R.id.search_no_result);
		// Nothing has matched yet, so the prompt shows and the list is hidden.
		noResultPrompt.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Matching starts over on every change, so the results reflect only the current
				// text; empty text matches nothing.
				matchedCities.clear();

				String word = searchEdit.getText().toString();

				if (word == null || word.equals("")) {
					findViewById(R.id.clear)
							.setVisibility(View.GONE);
				} else {
					findViewById(R.id.clear).setVisibility(View.VISIBLE);
					int size = allCities.size();
					for (int i = 0; i < size; i++) {
						SelectCity city = allCities.get(i);
						// The name must contain the text as typed, while getCityPy and
						// getCityPyFirst are checked against the upper-cased text; typing "ab"
						// tests "AB" against those two.
						if (city.getCityName().contains(word)
								|| city.getCityPy().contains(word.toString().toUpperCase())
								|| city.getCityPyFirst().contains(
										word.toString().toUpperCase())) {
							matchedCities.add(allCities.get(i));
						}
					}
				}
				cityAdapter.notifyDataSetChanged();

				if (matchedCities.size() > 0) {
					noResultPrompt.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					noResultPrompt.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		});
		cityAdapter = new CitySelectAdapter(this, matchedCities, "");
		listView.setAdapter(cityAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes matchedCities directly, because this list has no header
				// rows.
				SelectCity selectCity = (SelectCity) cityAdapter.getItem(position);
				String cityCode = selectCity.getCityId();
				String cityName = selectCity.getCityName();

				PrefsStore.getInstance().putString(
						"hope_location_city_code", cityCode);
				PrefsStore.getInstance().putString(
						"hope_location_city_name", cityName);

				Intent intent = new Intent();
				intent.putExtra(SELECT_CODE, cityCode);
				intent.putExtra(SELECT_NAME, cityName);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		// Focus goes to the search field so typing can start at once.
		searchEdit.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			searchEdit.setText("");
			matchedCities.clear();
			cityAdapter.notifyDataSetChanged();
			noResultPrompt.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;

		case R.id.cancel:
			finish();
			break;
		}
	}
}
