/*
 * Keeps the device's latest position from the Baidu location SDK in one shared object and maps it
 * to local province, city and area records. init creates the LocationClient and calls
 * startLocation, which sets up periodic updates and a listener. Each accepted fix overwrites the
 * coordinate and address fields, lets the district stand in for the city when it matches the
 * select-city list, and then passes the fix to the current callback. setSelectCityList applies the
 * same mapping to the last fix when the list arrives later. The find methods use the stored names
 * to look up Province, City and Area rows through DbManager.
 */
package com.iss.yimi.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.iss.yimi.db.model.Area;
import com.iss.yimi.db.model.City;
import com.iss.yimi.db.model.Province;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;

import net.tsz.afinal.b_2;

public class LocationHelper {

	/**
	 * Created lazily by getInstance, so every caller reads and writes the same position fields.
	 */
	private static LocationHelper instance = null;
	private LocationClient locationClient = null;
	/**
	 * Double.MIN_VALUE in both coordinates marks "no fix yet", which hasLocation checks.
	 */
	private double latitude = Double.MIN_VALUE; // 当前纬度
	private double longitude = Double.MIN_VALUE; // 当前经度
	private String realCity = ""; // 当前真实城市
	/**
	 * Unlike realCity, this may be replaced by the district name when that district matches an
	 * entry of cityList, and findCity queries with it.
	 */
	private String city = ""; // 当前关联城市（精确到市级）
	private String province = ""; // 当前省份
	private String district = ""; // 当前城区（精确到区级）
	private String address = "";
	/**
	 * Only one callback is held, and each requestLocation call replaces it. It fires on every
	 * accepted fix, the periodic ones included, until clearCallback sets it to null.
	 */
	private LocationCallback callback = null;
	/**
	 * Wall-clock milliseconds of the last accepted fix. It stays 0 until a fix arrives or
	 * setLastTime is called.
	 */
	private long lastTime = 0;
	/**
	 * Kept so that setSelectCityList can rebuild the fields when the list arrives after a fix.
	 */
	private BDLocation lastLocation = null;
	/**
	 * The district-to-city swap is skipped while this is null.
	 */
	private ArrayList<SelectCity> cityList = null;
	private BDAbstractLocationListener locationListener = null;

	public interface LocationCallback {
		void callBack(BDLocation loc);
	}

	public void setRequestLocationCallBack(LocationHelper.LocationCallback callback) {
		this.callback = callback;
	}

	/**
	 * Being synchronized stops two threads from creating two instances at once.
	 */
	public static synchronized LocationHelper getInstance() {
		if (instance == null) {
			instance = new LocationHelper();
		}
		return instance;
	}

	/**
	 * If a fix already exists, every field is rebuilt from it exactly as the listener does, so the
	 * district match also covers a fix that came before the list. With no fix, only the list is
	 * stored and the next update uses it.
	 */
	public void setSelectCityList(ArrayList<SelectCity> selectList) {
		cityList = selectList;
		if (lastLocation != null) {
			latitude = lastLocation.getLatitude();
			longitude = lastLocation.getLongitude();
			province = StringUtils.isEmptyString(lastLocation.getProvince()) ? "" : lastLocation.getProvince();
			realCity = StringUtils.isEmptyString(lastLocation.getCity()) ? "" : lastLocation.getCity();
			city = StringUtils.isEmptyString(lastLocation.getCity()) ? "" : lastLocation.getCity();
			district = StringUtils.isEmptyString(lastLocation.getDistrict()) ? "" : lastLocation.getDistrict();
			address = StringUtils.isEmptyString(lastLocation.getStreet()) ? "" :
					(lastLocation.getStreet() + (StringUtils.isEmptyString(lastLocation.getStreetNumber()) ? "" : lastLocation.getStreetNumber()));
			// The match is a substring test in either direction. With district "海淀区" and a list
			// name "海淀", "海淀区".contains("海淀") is true, so city becomes "海淀区", and the first match
			// ends the loop. An empty district is skipped because every name contains "".
			if (cityList != null && district.length() > 0) {
				for (int j = 0; j < cityList.size(); j ++) {
					if (cityList.get(j).getCityName().contains(district) || district.contains(cityList.get(j).getCityName())) {
						city = district;
						break;
					}
				}
			}
		}
	}

	/**
	 * Must run before startLocation or requestLocation, since both need the client created here.
	 * Until then, requestLocation passes null to the callback it is given.
	 */
	public void init(Context context) {
		locationClient = new LocationClient(context);

		startLocation();
	}

	public void startLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		// 10 * 1000 = 10000 ms, so fixes keep arriving every ten seconds after start rather than
		// once.
		option.setScanSpan(10 * 1000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 可选，设置是否需要地址信息，默认不需要
		option.setIsNeedLocationDescribe(true);// 可选，设置是否需要地址描述
		option.setNeedDeviceDirect(false);// 可选，设置是否需要设备方向结果
		option.setLocationNotify(false);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIgnoreKillProcess(true);// 可选，默认false，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认不杀死
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.SetIgnoreCacheException(false);// 可选，默认false，设置是否收集CRASH信息，默认收集
		option.setIsNeedAltitude(false);// 可选，默认false，设置定位结果是否包含海拔信息。

		locationClient.setLocOption(option);
		// The listener from a previous call is removed before a new one is registered.
		if (locationListener != null) {
			locationClient.unRegisterLocationListener(locationListener);
		}
		locationListener = new BDAbstractLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null result, or a fix of type TypeServerError, leaves every field and lastTime
				// unchanged and never reaches the callback.
				if (location != null && location.getLocType() != BDLocation.TypeServerError) {

					lastTime = System.currentTimeMillis();
					lastLocation = location;
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					province = StringUtils.isEmptyString(location.getProvince()) ? "" : location.getProvince();
					realCity = StringUtils.isEmptyString(location.getCity()) ? "" : location.getCity();
					// Starts as the SDK city and may be overwritten by the district below.
					city = StringUtils.isEmptyString(location.getCity()) ? "" : location.getCity();
					district = StringUtils.isEmptyString(location.getDistrict()) ? "" : location.getDistrict();
					// The street number is appended with no separator, and only when a street is
					// present, so a number without a street gives an empty address.
					address = StringUtils.isEmptyString(location.getStreet()) ? "" :
						(location.getStreet() + (StringUtils.isEmptyString(location.getStreetNumber()) ? "" : location.getStreetNumber()));
					if (cityList != null && district.length() > 0) {
						for (int j = 0; j < cityList.size(); j ++) {
							if (cityList.get(j).getCityName().contains(district) || district.contains(cityList.get(j).getCityName())) {
								city = district;
								break;
							}
						}
					}
					// Runs after all fields are updated, so the callback can read the getters for
					// this same fix.
					if (callback != null) {
						callback.callBack(location);
					}
					// Logs the raw SDK values, not the cleaned fields, on every accepted fix.
					StringBuffer bf = new StringBuffer();
					bf.append("getProvince ").append(location.getProvince());
					bf.append("\ngetCity ").append(location.getCity() + "  " + location.getCityCode());
					bf.append("\ngetDistrict ").append(location.getDistrict() + "  " + location.getCityCode());
					bf.append("\ngetAddrStr ").append(location.getAddrStr());
					bf.append("\ngetLatitude ").append(location.getLatitude());
					bf.append("\ngetLongitude ").append(location.getLongitude());
					bf.append("\ngetAddress ").append(location.getStreet() + location.getStreetNumber());
					bf.append("\nlocationCode").append(location.getCityCode());
					LogUtils.error("Location", bf.toString());

				}

			}
		};
		locationClient.registerLocationListener(locationListener);

		// start begins the periodic updates, and requestLocation also asks for an immediate fix.
		locationClient.start();
		locationClient.requestLocation();
	}

	/**
	 * The client and listener are kept. A later requestLocation that finds the client not started
	 * runs startLocation again.
	 */
	public void stopLocation() {
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * The result arrives through the listener, not as a return value. A client that is not started
	 * is rebuilt with fresh options and a fresh listener, while a running one is only asked for
	 * one more fix.
	 */
	public void requestLocation(LocationCallback callback) {
		setRequestLocationCallBack(callback);
		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				LogUtils.error("Location", "requestLocation:resetLocationClient");
				startLocation();
			} else {
				locationClient.requestLocation();
			}
		} else {
			callback.callBack(null);
		}
	}

	public void clearCallback() {
		setRequestLocationCallBack(null);
	}

	public double getLatitude() {
		return this.latitude;
	}
	public void setLat(double lat) {
		this.latitude = lat;
	}
	public double getLongitude() {
		return this.longitude;
	}
	public void setLon(double lon) {
		this.longitude = lon;
	}
	public String getCity() {
		return this.city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getRealCity() {
		return this.realCity;
	}
	public void setRealCity(String realCity) {
		this.realCity = realCity;
	}
	public String getProvince() {
		return this.province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getDistrict() {
		return this.district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getAddress() {
		return this.address;
	}
	public void setAddress(String address) {
		this.address = address;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so a'b becomes a''b and stays inside the quoted literal that
		// the find methods build. Null comes back as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Passes the condition province = '<current province>' to the database object's c method and
	 * uses the first element it returns. A null or empty list gives null.
	 */
	public Province findProvince(Context context) {
		b_2 dataBase = DbManager.getInstance().getDatabase(context);
		ArrayList<Province> list = (ArrayList<Province>) dataBase.c(Province.class, "province = '" + escapeSql(getProvince()) + "'");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Tries the current city, which may be a district name, against City rows first and then
	 * against Area rows. An Area hit is copied into a new City with its name, id and father, so
	 * callers get a City either way. No match in either gives null.
	 */
	public City findCity(Context context) {
		City c = null;
		b_2 dataBase = DbManager.getInstance().getDatabase(context);
		ArrayList<City> list = (ArrayList<City>) dataBase.c(City.class, "city = '" + escapeSql(getCity()) + "'");
		if (list != null && list.size() > 0) {
			c = list.get(0);
		} else {
			ArrayList<Area> list2 = (ArrayList<Area>) dataBase.c(Area.class, "area = '" + escapeSql(getCity()) + "'");
			if (list2 != null && list2.size() > 0) {
				Area area = list2.get(0);
				c = new City();
				c.setCity(area.getArea());
				c.setCityID(area.getAreaID());
				c.setFather(area.getFather());
			}
		}
		return c;
	}

	/**
	 * Same as the first step of findCity, but it uses realCity, the SDK city that is never
	 * replaced by a district, and has no Area fallback.
	 */
	public City findCityByName(Context context) {
		City c = null;
		b_2 dataBase = DbManager.getInstance().getDatabase(context);
		ArrayList<City> list = (ArrayList<City>) dataBase.c(City.class, "city = '" + escapeSql(getRealCity()) + "'");
		if (list != null && list.size() > 0) {
			c = list.get(0);
		}
		return c;
	}

	public Area findArea(Context context) {
		b_2 dataBase = DbManager.getInstance().getDatabase(context);
		ArrayList<Area> list = (ArrayList<Area>) dataBase.c(Area.class, "area = '" + escapeSql(getDistrict()) + "'");
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Longitude comes first, so longitude 116.4 and latitude 39.9 give "116.4,39.9".
	 */
	public String getLatLngString() {
		return new StringBuffer().append(longitude).append(",").append(latitude).toString(); 
	}
	
	/**
	 * False only while both coordinates still hold the Double.MIN_VALUE marker. If only one of
	 * them has been set, it returns true.
	 */
	public boolean hasLocation() {
		if (longitude == Double.MIN_VALUE && latitude == Double.MIN_VALUE) {
			return false;
		}
		return true;
	}
}
