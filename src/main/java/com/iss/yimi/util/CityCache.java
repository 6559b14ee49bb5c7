/*
 * Keeps one process-wide pair of city lists, the selectable cities and the recommended cities.
 * Each list is filled lazily from the object FileUtils stored under its key, and refreshCities
 * replaces both from a CityListLoader. The getters hand out the shared lists themselves, so a
 * caller that edits one changes what every later caller sees. refreshCities writes both lists back
 * under the same keys the getters read. findCity searches the selectable list through the same
 * lazy path.
 */
package com.iss.yimi.util;

import android.content.Context;
import android.os.Bundle;

import com.iss.yimi.activity.work.request.CityListLoader;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.view.CategorySelectView.CategoryItem;

import java.util.ArrayList;

public class CityCache {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile CityCache instance = null;
	private final String SELECT_CITY_KEY = "cache_select_city", RECOMMEND_CITY_KEY = "cache_recommant_city";
	private ArrayList<SelectCity> selectCities = null;
	private ArrayList<CategoryItem> recommendCities = null;

	private CityCache() {
		selectCities = new ArrayList<SelectCity>();
		recommendCities = new ArrayList<CategoryItem>();
	}

	public static CityCache getInstance() {
		if (instance == null) {
			synchronized (CityCache.class) {
				if (instance == null) {
					instance = new CityCache();
				}
			}
		}
		return instance;
	}

	public ArrayList<SelectCity> getSelectCities(Context context) {
		// A non-empty list in memory wins. An empty one makes the stored copy be read again on
		// each call until something is loaded.
		if (selectCities != null && !selectCities.isEmpty()) {
			return selectCities;
		} else {
			ArrayList<SelectCity> temp = (ArrayList<SelectCity>) FileUtils.getInstance().readObject(context, SELECT_CITY_KEY);
			if (temp != null && !temp.isEmpty()) {
				selectCities.clear();
				selectCities.addAll(temp);
				return selectCities;
			} else {
				// With no cities in memory or in storage, a fresh empty list is returned rather
				// than the shared one, so adding to it does not fill the cache.
				return createEmptyList();
			}
		}
	}

	public ArrayList<CategoryItem> getRecommendCities(Context context) {
		if (!recommendCities.isEmpty()) {
			return recommendCities;
		} else {
			ArrayList<CategoryItem> temp = (ArrayList<CategoryItem>) FileUtils.getInstance().readObject(context, RECOMMEND_CITY_KEY);
			if (temp != null && !temp.isEmpty()) {
				recommendCities.clear();
				recommendCities.addAll(temp);
				return recommendCities;
			} else {
				// Unlike getSelectCities, an empty result here is null, so callers must check for
				// it.
				return null;
			}
		}
	}

	public void refreshCities(final Context context, final OperateCallback callback) {
		Bundle params = new Bundle();
		final CityListLoader loader = new CityListLoader();
		loader.load(context, params, new OperateCallback() {
			@Override
			public void onFinished() {
				// Both lists are cleared and refilled in place, so references handed out earlier
				// see the new data.
				selectCities.clear();
				selectCities.addAll(loader.getCities());
				FileUtils.getInstance().writeObject(context, SELECT_CITY_KEY, selectCities);

				recommendCities.clear();
				recommendCities.addAll(loader.getRecommendCities());
				FileUtils.getInstance().writeObject(context, RECOMMEND_CITY_KEY, recommendCities);

				if (callback != null) {
					callback.onFinished();
				}
			}
		});
	}

	private ArrayList<SelectCity> createEmptyList() {
		return new ArrayList<SelectCity>();
	}

	/**
	 * cityId must be non-null whenever the list has entries, because equals is called on it. No
	 * match, or no data, gives null.
	 */
	public SelectCity findCity(Context context, String cityId) {
		ArrayList<SelectCity> cities = getSelectCities(context);
		if (cities != null && cities.size() != 0) {
			for (SelectCity city : cities) {
				if (cityId.equals(city.getCityId())) {
					return city;
				}
			}
		}
		return null;
	}

}
