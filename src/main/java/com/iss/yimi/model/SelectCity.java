/*
 * Holds a city id and name. setCityName derives an uppercase full pinyin string and a first-letter
 * string from the name, and compareTo orders cities by the full pinyin.
 */
package com.iss.yimi.model;

import com.github.promeg.pinyinhelper.Pinyin;

import java.io.Serializable;

public class SelectCity implements Serializable,Comparable {

	private String cityId;
	
	private String cityName;
	
	private String cityPy;
	
	private String cityPyFirst;
	
	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
		this.cityPy = String.valueOf(Pinyin.toPinyin(cityName).toUpperCase());
		StringBuilder sb = new StringBuilder("");
		// Takes the first letter of each character's pinyin; a character whose conversion throws
		// is silently skipped.
		for (int i = 0; i < this.cityName.length(); i++) {
			try {
				sb.append(String.valueOf(Pinyin.toPinyin(cityName.substring(i, i+1)).toUpperCase()).substring(0, 1));
			} catch (Exception e) {
			}
			
		}
		this.cityPyFirst = sb.toString();
	}

	/**
	 * 取城市拼音首字母
	 * @return
	 */
	public String getCityPy() {
		return this.cityPyFirst;
	}
	/**
	 * 取城市拼音
	 * @return
	 */
	public String getCityPyFirst() {
		return this.cityPy;
	}

	@Override
	public int compareTo(Object other)
	{
		// Stays -1 when the comparison throws, such as for a non-SelectCity argument or a city
		// whose name was never set.
		int res = -1;
		try
		{
			String pycur = ((SelectCity)other).cityPy;
			res = this.cityPy.compareTo(pycur);
		}
		catch (Exception e)
		{
			
		}
		return res;
	}
	
	
}
