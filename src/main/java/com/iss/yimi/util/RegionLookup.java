/*
 * Looks up provinces, cities and areas in the app database by ID or by name, through DbManager's
 * queryByWhere with hand-built WHERE clauses. Every value passes through escape first. When
 * several rows match, the first row wins, and no match gives null. The get…Name methods give ""
 * instead. findCityById falls back to the area table, and findProvinceOf walks from a city to its
 * parent province through the city's father ID.
 */
package com.iss.yimi.util;

import com.iss.yimi.db.model.Area;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.pelvano.android.core.AppContext;

import java.util.List;

public class RegionLookup {
	private static RegionLookup instance = null;

	public static synchronized RegionLookup getInstance() {
		if (instance == null) {
			instance = new RegionLookup();
		}
		return instance;
	}

	// 转义单引号，避免拼接的查询条件被破坏
	private static String escape(String value) {
		// Doubles each single quote to keep the value inside its SQL string literal: "O'Neil"
		// becomes "O''Neil", giving cityID='O''Neil'. Null stays null and is then concatenated as
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Unlike findCityById, the other lookups do not catch exceptions, so database errors reach the
	 * caller.
	 */
	public Province findProvinceById(String provinceID) {
		List<Province> provinces = DbManager.getInstance()
				.getDatabase(AppContext.context)
				.queryByWhere(Province.class, "provinceID='" + escape(provinceID) + "'");
		return (provinces == null || provinces.size() <= 0) ? null : provinces
				.get(0);
	}

	/**
	 * When no city row has this ID, a matching area is copied into a new City with the same name,
	 * ID and father, so callers can pass a district ID. Any exception is printed and null is
	 * returned.
	 */
	public City findCityById(String cityID) {
		try {
			List<City> cities = DbManager.getInstance()
					.getDatabase(AppContext.context)
					.queryByWhere(City.class, "cityID='" + escape(cityID) + "'");
			if (cities != null && cities.size() > 0) {
				return cities.get(0);
			}
			
			List<Area> areas = DbManager.getInstance()
					.getDatabase(AppContext.context).queryByWhere(Area.class, "areaID='" + escape(cityID) + "'");
			if (areas != null && areas.size() > 0) {
				 Area area = areas.get(0);
				 City city = new City();
				 city.setCity(area.getArea());
				 city.setCityID(area.getAreaID());
				 city.setFather(area.getFather());
				return city;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public Area findAreaById(String areaID) {
		List<Area> areas = DbManager.getInstance()
				.getDatabase(AppContext.context).queryByWhere(Area.class, "areaID='" + escape(areaID) + "'");
		return (areas == null || areas.size() <= 0) ? null : areas
				.get(0);
	}

	public String getProvinceName(String id) {
		Province province = findProvinceById(id);
		return province != null ? province.getProvince() : "";
	}

	public String getCityName(String id) {
		City city = findCityById(id);
		return city != null ? city.getCity() : "";
	}
	
	public String getAreaName(String id) {
		Area area = findAreaById(id);
		return area != null ? area.getArea() : "";
	}

	public Province findProvinceByName(String provinceName) {
		List<Province> provinces = DbManager.getInstance()
				.getDatabase(AppContext.context)
				.queryByWhere(Province.class, "province='" + escape(provinceName) + "'");
		return (provinces == null || provinces.size() <= 0) ? null : provinces
				.get(0);
	}

	public City findCityByName(String cityName) {
		List<City> cities = DbManager.getInstance().getDatabase(AppContext.context)
				.queryByWhere(City.class, "city='" + escape(cityName) + "'");
		return (cities == null || cities.size() <= 0) ? null : cities.get(0);
	}
	
	public Area findAreaByName(String areaName) {
		List<Area> areas = DbManager.getInstance().getDatabase(AppContext.context)
				.queryByWhere(Area.class, "area='" + escape(areaName) + "'");
		return (areas == null || areas.size() <= 0) ? null : areas.get(0);
	}

	public Province findProvinceOf(City city) {
		// The city's father field is taken as a province ID; a null city gives null without a
		// query.
		return (city == null) ? null : findProvinceById(city.getFather());
	}

}
