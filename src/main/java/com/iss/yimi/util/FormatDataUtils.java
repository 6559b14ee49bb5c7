/*
 * Static helpers that turn timestamps and date text into display strings, format distances and
 * numbers, parse numbers leniently, read strings out of lists of maps, join place and name parts,
 * and compute great-circle distance. Text-based time methods first go through parseLong or
 * parseDateMillis and then call formatDate or one of the relative formatters. Parse failures are
 * caught: the original string, 0 or a caller default is returned instead, and the failure is
 * printed. Relative-age methods put the elapsed milliseconds into a GMT calendar at the epoch and
 * read its fields as elapsed years, months, days, hours and minutes.
 */
package com.iss.yimi.util;

import android.annotation.SuppressLint;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * 数据格式化工具
 *
 */
public class FormatDataUtils {
	/**
	 * 格式化时间 20141010 -> 2014-10-10
	 * 解析失败时返回原字符串
	 * @param orig
	 * @param srcFormat
	 * @param targetFormat
	 * @return
	 */
	public static String convertDateFormat(String orig, String srcFormat,
			String targetFormat) {
		SimpleDateFormat format = new SimpleDateFormat(srcFormat);
		SimpleDateFormat my = new SimpleDateFormat(targetFormat);
		try {
			Date date = format.parse(orig);
			// orig is overwritten only after a successful parse, so unparseable input comes back
			// unchanged.
			orig = my.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return orig;
	}
	/**
	 * 返回对应格式的日期字符串
	 * @param format 用于输出时的日期格式
	 * @param timeData 需要转换的日期，时间戳
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(String format, long timeData){
		SimpleDateFormat sd = new SimpleDateFormat(format);
		
		return sd.format(new Date(timeData));
	}
	/**
	 * 返回对应格式的日期字符串
	 * @param format 用于输出时的日期格式
	 * @param tmpTime 需要转换的日期，时间戳的字符串
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDateFromString(String format, String tmpTime){
		// Text that is not a number parses to 0, which formats as the epoch.
		return formatDate(format, parseLong(tmpTime));
	}
	/**
	 * 返回对应格式的时间对应的毫秒数
	 * @param format 用于输入时的日期格式
	 * @param tmpTime 目标时间字符串
	 * @return 解析失败时返回0
	 */
	@SuppressLint("SimpleDateFormat")
	public static long parseDateMillis(String format, String tmpTime){
		long result = 0;
		SimpleDateFormat sd = new SimpleDateFormat(format);
		try {
			// If parsing fails, result stays 0, and callers then treat the time as the epoch.
			result = sd.parse(tmpTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	
	/**
	 * 时间戳字符串按照 聊天时间显示格式化
	 * @param tmpTime
	 * @return
	 */
	public static String formatDayTime(String tmpTime){
		long chatTime = parseLong(tmpTime);
		
		return formatChatDay(chatTime);
	}
	/**
	 * 格式化年月为显示给用户的文本，当年不显示年份
	 * @param year 格式化的年份
	 * @param month 格式化时对应的月份
	 * @return 示例：2014年3月
	 */
	public static String formatYearMonth(int year, int month){
		Calendar now = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		// The year is shown only when it differs from the current one, so this year's March gives
		// "3月".
		if(year != now.get(Calendar.YEAR)){			
			sb.append(year).append("年");
		}
		sb.append(month).append("月");
		
		return sb.toString();
	}
	
	/**
	 * 格式化聊天时间规则为
	 * 今天 15:40
	 * 昨天
	 * 更早 07月12日
	 * 
	 * @param chatTime 需要显示的时间
	 * @return
	 */
	public static String formatChatDay(long chatTime){
		Calendar clear = Calendar.getInstance();
		clear.set(Calendar.HOUR_OF_DAY, 0);
		clear.set(Calendar.MINUTE, 0);
		clear.set(Calendar.SECOND, 0);
		clear.set(Calendar.MILLISECOND, 0);
		//当天0点
		long thisDayStart = clear.getTimeInMillis();
		// Any time after today's midnight, including a future one, is shown as a clock time.
		if(thisDayStart < chatTime){
			return formatDate("HH:mm", chatTime);
		}
		//不在今天时间
		if(thisDayStart - 24 * 60 * 60 * 1000 < chatTime){
			return "昨天";
		}
		
		return formatDate("MM月dd日", chatTime);
	}

	
	/**
	 * 格式化为相对时间：几年前、几个月前、几天前、几小时前、几分钟前
	 * 时间格式为: yyyy-MM-dd HH:mm:ss SSS
	 * 
	 * @param postTime 需要显示的时间
	 * @return
	 */
	public static String timeAgoMs(String postTime) {
		LogUtils.e("FormatDataUtils", "timeFormatByStrMicunSSS > " + postTime);
		long start = parseDateMillis("yyyy-MM-dd HH:mm:ss SSS", postTime);
		//获取当前时间
		long now = System.currentTimeMillis();
		String result = "unknow";
		try {
			// GMT+0 keeps the epoch at 1970-01-01 00:00, so the calendar fields equal the elapsed
			// amounts with no zone offset.
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
			c.setTimeInMillis(0);
			//不足一分钟按一分钟算
			if(now - start < 60000){
				c.setTimeInMillis(60000);
			}else{		
				c.setTimeInMillis(now - start);
			}
			if((c.get(Calendar.YEAR) - 1970) > 0){
				result = (c.get(Calendar.YEAR) - 1970) + "年前";
			}else if(c.get(Calendar.MONTH) > 0){
				result = (c.get(Calendar.MONTH)) + "个月前";
			}else if((c.get(Calendar.DAY_OF_MONTH) - 1) > 0){
				result = (c.get(Calendar.DAY_OF_MONTH) - 1)+ "天前";
			}else if(c.get(Calendar.HOUR_OF_DAY) > 0){
				result = c.get(Calendar.HOUR_OF_DAY) + "小时前";
			}else if(c.get(Calendar.MINUTE) > 0){
				result =c.get(Calendar.MINUTE) + "分钟前";
			}
		} catch (Exception e) {
		}
		return result;
	}
	public static String timeAgo(String postTime) {
		// Same calculation as timeAgoMs, but the text has no millisecond field. A failed parse
		// makes start 0, so the elapsed time counts from 1970.
		long start = parseDateMillis("yyyy-MM-dd HH:mm:ss", postTime);
		//获取当前时间
		long now = System.currentTimeMillis();
		String result = "unknow";
		try {
			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
			c.setTimeInMillis(0);
			//不足一分钟按一分钟算
			if(now - start < 60000){
				c.setTimeInMillis(60000);
			}else{		
				c.setTimeInMillis(now - start);
			}
			if((c.get(Calendar.YEAR) - 1970) > 0){
				result = (c.get(Calendar.YEAR) - 1970) + "年前";
			}else if(c.get(Calendar.MONTH) > 0){
				result = (c.get(Calendar.MONTH)) + "个月前";
			}else if((c.get(Calendar.DAY_OF_MONTH) - 1) > 0){
				result = (c.get(Calendar.DAY_OF_MONTH) - 1)+ "天前";
			}else if(c.get(Calendar.HOUR_OF_DAY) > 0){
				result = c.get(Calendar.HOUR_OF_DAY) + "小时前";
			}else if(c.get(Calendar.MINUTE) > 0){
				result =c.get(Calendar.MINUTE) + "分钟前";
			}
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 
	 * @param format 解析对应的时间文本，对应的时间文本格式
	 * @param time
	 * @return
	 */
	public static String timeAgoFromText(String format, String time){
		return formatRelativeTime(parseDateMillis(format, time));
	}
	/**
	 * 格式化相对时间， 不显示小于“天”的相对时间，如果不足 1天，按1天算
	 * 当天 12:00
	 * 其他 几年前、几个月前、几天前
	 * @param postTime
	 * @return
	 */
	public static String formatRelativeTime(long postTime) {
		//获取当前时间
		long now = System.currentTimeMillis();
		String result = "unknow";
		
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		//今天的0点时间
		long notoday = c.getTimeInMillis();
		
		// Times after today's midnight short-circuit to HH:mm. The midnight here keeps the current
		// millisecond value because MILLISECOND is not cleared.
		if(notoday < postTime){
			return formatDate("HH:mm", postTime);
		}
		try {
			c = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));
			c.setTimeInMillis(0);
			//不足一分钟按一分钟算
			if(now - postTime < 60000){
				c.setTimeInMillis(60000);
			}else{		
				c.setTimeInMillis(now - postTime);
			}
			if((c.get(Calendar.YEAR) - 1970) > 0){
				result = (c.get(Calendar.YEAR) - 1970) + "年前";
			}else if(c.get(Calendar.MONTH) > 0){
				result = (c.get(Calendar.MONTH)) + "个月前";
			}else if((c.get(Calendar.DAY_OF_MONTH) - 1) > 0){
				result = (c.get(Calendar.DAY_OF_MONTH) - 1)+ "天前";
			}else{
				result = "1天前";
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	
	/**
	 * 解析时间文本后按 formatSmartTime 格式化
	 * @param format
	 * @param time
	 * @return
	 */
	public static String formatSmartTimeFromText(String format, String time){
		return formatSmartTime(parseDateMillis(format, time));
	}
	/**
	 * 24小时内：今天显示为 13:20，昨天显示为 昨天13:20
	 * 一年内且为当年：01月10号 13:20
	 * 其他：2014年01月10号 13:20
	 * 
	 * @param postTime
	 * @return
	 */
	public static String formatSmartTime(long postTime) {
		Calendar date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
		//0点
		long startOfDay = date.getTimeInMillis();
		
		// The same calendar, already at today's midnight, is moved back to January 1 to get the
		// start of the year.
		date.set(Calendar.MONTH, 0);
		date.set(Calendar.DAY_OF_MONTH, 1);
		//1号
		long startOfYear = date.getTimeInMillis();

		date.clear();
		//获取当前时间
		long now = System.currentTimeMillis();
		//按秒来计算
		long seconds = (now - postTime) / 1000;
		//如果不超过1天
		if (seconds < 60 * 60 * 24) {
			// Under 24 hours old but before today's midnight means yesterday. With now at 08:00
			// and a post at 23:00 the previous day, seconds is 32400 and the result is "昨天23:00".
			if(postTime > startOfDay){
				return formatDate("HH:mm", postTime);
			}
			return formatDate("昨天HH:mm", postTime);
		} else {
			//不是今天
			//一年内且为当年
			if (seconds < 60 * 60 * 24 * 365 && postTime > startOfYear) {
				return formatDate("MM月dd号 HH:mm", postTime);
			}
			return formatDate("yyyy年MM月dd号 HH:mm", postTime);
		}
	}
	
	
	public static String formatDistance(int distance) {
		String result = "";
		
		if (distance < 1000) {
			// < 1000m
			result = distance + "m";
		} else {
			DecimalFormat df = new DecimalFormat("#.00");
			// "#.00" keeps two decimals, so 1234 gives "1.23km".
			result = df.format(distance / 1000f) + "km";
		}
		
		return result;
	}
	// 粗略的距离
	public static String formatDistanceCoarse(int distance) {
		String result = "";
		if (distance < 0) {
			return result;
		}

		DecimalFormat df2 = new DecimalFormat("0.##");
		// Rounds up to the next 100 m using integer division: 1234 becomes 1300 and is shown as
		// "1.3公里"; 901 becomes 1000 and is shown as "1公里".
		distance = (((distance + 99) / 100)) * 100;
		// 100米 - 900米
		// 显示结果: 400米，800米
		if (distance == 0) {
			// Only an input of 0 reaches here after rounding; it is shown as the minimum of 100 m.
			result = "100米";
		} else if (distance <= 900) {
			result = distance + "米";
		} else
		// 1公里 - 99公里
		// 显示结果: 1.2公里， 99公里
		if (distance <= 99000) {
			result = df2.format(distance / 1000d) + "公里";
		} else {
			// 99000+ 米，向上取整到公里
			distance += 999;
			distance /= 1000;
			result = distance + "公里";
		}
		return result;
	}
	
	/**
	 * 返回对应格式的数字格式化
	 * 具体格式可以看DecimalFormat文件说明
	 * @param format
	 * @param number
	 * @return
	 */
	public static String formatNumber(String format, double number){
		return new DecimalFormat(format).format(number);
	}
	public static String formatNumber(double number){
		// Two fixed decimals with at least one integer digit: 3.14159 gives "3.14", and 0.5 gives
		// "0.50".
		return formatNumber("##0.00", number);
	}
	
	
	
	
	
	
	/**
	 * 获取map中key对应的字符串
	 * @param mapData
	 * @param key
	 * @return 如果map为null或者不包含key，返回空字符串
	 */
	public static String getMapString(HashMap<String, ?> mapData, String key){
		if(mapData != null && mapData.containsKey(key)){
			return mapData.get(key).toString();
		}
		return "";
	}
	public static String getListString(ArrayList<HashMap<String, Object>> mDatas, int position, String key){
		// An out-of-range position yields a null map, which getMapString turns into "".
		return FormatDataUtils.getMapString(FormatDataUtils.getListMap(mDatas, position), key);
	}
	
	/**
	 * 获取ArrayList中的map数据
	 * @param listData
	 * @param position
	 * @return 下标越界时返回null
	 */
	public static HashMap<String, Object> getListMap(ArrayList<HashMap<String, Object>> listData, int position){
		// Negative or too-large positions return null instead of throwing.
		if(listData != null && listData.size() > position && position >= 0){
			return listData.get(position);
		}
		return null;
	}
	
	


	public static int parseInt(String tmp){

		return parseIntOrDefault(tmp, 0);
	}
	/**
	 * 
	 * @param tmp
	 * @param defautlInt 解析失败时返回的值
	 * @return
	 */
	public static int parseIntOrDefault(String tmp, int defautlInt){

		try {
			// The parameter doubles as the result, so it keeps the caller's default when parsing
			// throws.
			defautlInt = Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return defautlInt;
	}
	/**
	 * @param tmp
	 * @return 解析失败时返回0
	 */
	public static long parseLong(String tmp){
		long result = 0;
		try {
			// A null or non-numeric string throws NumberFormatException here and leaves the result
			// at 0.
			result = Long.parseLong(tmp);
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 合并省市，如果两个相同，直接返回市，否则以·把两个文本分开
	 * 去除省的“省”字和市的“市”字
	 * 外国的识别不了。写的只适合中文
	 */
	public static String joinProvinceCity(String p, String c){
		StringBuffer sb = new StringBuffer();
		// When both parts are equal, the city is returned with no suffix removed, so "北京" and "北京"
		// give "北京". Otherwise "广东省" and "深圳市" give "广东·深圳".
		if(!p.equals(c)){
			//去掉省、市后缀
			p = p.replace("省", "");
			c = c.replace("市", "");
			
			if(!StringUtils.isEmptyString(p)){
				sb.append(p).append("·");
			}
			if(!StringUtils.isEmptyString(c)){
				sb.append(c);
			}
			return sb.toString();
		}else {
			return c;
		}

	}
	/**
	 * 合并省市，如果两个相同，直接返回市
	 * 不加任何符号，连接起来
	 * 去除省的“省”字和市的“市”字
	 * 外国的识别不了。写的只适合中文
	 */
	public static String joinAddressParts(String p, String c){
		StringBuffer sb = new StringBuffer();
		// Same rules as joinProvinceCity, but the two parts are joined with no separator, for
		// example "广东深圳".
		if(!p.equals(c)){
			//去掉省、市后缀
			p = p.replace("省", "");
			c = c.replace("市", "");
			
			if(!StringUtils.isEmptyString(p)){
				sb.append(p);
			}
			if(!StringUtils.isEmptyString(c)){
				sb.append(c);
			}
			return sb.toString();
		}else {
			return c;
		}

	}
	/**
	 * 合并人名
	 */
	public static String joinNameParts(String lastName, String firstName){
		StringBuffer result = new StringBuffer();
		// Spaces are stripped only when the parts differ; equal parts return firstName as given.
		if(!lastName.equals(firstName)){
			if(!StringUtils.isEmptyString(lastName)){
				result.append(lastName);
				if(!StringUtils.isEmptyString(firstName)){
					//姓和名分开
					result.append("·").append(firstName);
				}
			}else if(!StringUtils.isEmptyString(firstName)){
				result.append(firstName);
			}
			return result.toString().replace(" ", "");
		}else {
			return firstName;
		}
	}

	/**
	 * 角度转弧度
	 * @param degrees
	 * @return
	 */
	private static double toRadians(double degrees) {  
	     return (degrees * Math.PI) / 180.0;  
	}

	/**
	 * Equatorial radius in kilometres; haversineDistance multiplies by 1000 to return metres.
	 */
	private static final double earthRadiusKm = 6378.137;
	/**
	 * 计算两个经纬度之间的距离，单位为米
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double haversineDistance(double lat1, double lng1, double lat2, double lng2) {
		double dist = Double.NaN;
		// Double.MIN_VALUE in the first point's latitude or longitude yields NaN instead of a
		// distance.
		if(lat1 == Double.MIN_VALUE || lng1 == Double.MIN_VALUE){
			return Double.NaN;
		}
		if(lat2 == Double.NaN || lng2 == Double.NaN){
			return dist;
		}
		
	    double radLat1 = toRadians(lat1);
	    double radLat2 = toRadians(lat2);
	    double a = radLat1 - radLat2;
	    double b = toRadians(lng1)- toRadians(lng2);
	   
	    // Haversine central angle in radians. Two points one degree of latitude apart on the same
	    // meridian give about 0.017453 rad, which is about 111319 m after scaling.
	    dist = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + 
	    Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
	   
	    dist *= earthRadiusKm;
	    dist = dist*1000;
	    
	    return dist;
	}
	
}
