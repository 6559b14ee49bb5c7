/*
 * Builds the fixed choice lists for resume and job fields: industry, pay, education, gender,
 * marital status, job-search status, work experience and job title. Every list is an ArrayList of
 * small HashMaps, and each map pairs a string id under ID_KEY with a Chinese display label under
 * NAME_KEY. Each of the ten static builders makes a new list and new maps on every call and shares
 * no state, so callers can sort or edit what they get back without affecting later calls. Only
 * educationOptions takes an argument, and it uses FLAG_OFF and FLAG_ON to choose the label of its
 * first entry.
 */
package com.iss.yimi.config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds only constants and static builders, with no instance state. A consumer reads an entry with
 * map.get(ID_KEY) and map.get(NAME_KEY) and casts the Object result to String, because every value
 * put here is a String.
 */
public class ResumeOptions {
	/**
	 * The id is always stored as a String of decimal digits, such as "10", not as an Integer, so
	 * matching a stored code needs equals on strings or an Integer.parseInt first; comparing with
	 * an int boxed as Object never matches.
	 */
	public final static String ID_KEY = "id";
	/**
	 * The label stored under this key is Chinese text meant for display, while the id is the value
	 * meant to be saved.
	 */
	public final static String NAME_KEY = "name";
	public final static String CODE_KEY = "code";
	/**
	 * These two flag values are read only by educationOptions, where they choose between two
	 * wordings for the id "0" entry.
	 */
	public final static int FLAG_OFF = 0;
	public final static int FLAG_ON = 1;
	/* 行业*/	
	public static ArrayList<HashMap<String,Object>>
		industryOptions(){
		
		// Builds 13 industry entries whose ids run "0" to "12" in list order, so list position
		// equals the numeric id; for example, get(4) is id "4",
		// computer/internet/telecom/electronics, and get(0) is "不限" (any industry).
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		// Each entry needs its own new HashMap before the puts; reusing one map would put the same
		// object in every slot, and every slot would then show the last id and label written.
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "0");
		map.put(ResumeOptions.NAME_KEY, "不限");
		// add(index, map) appends only while index equals the list's current size. An index larger
		// than the size, such as 14 while the size is 13, throws IndexOutOfBoundsException. A
		// smaller index inserts and shifts later entries, which breaks the position-equals-id
		// pattern.
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "服务业/餐饮/酒店/其他");
		records.add(1, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "制造业/生产/加工/其他");
		records.add(2, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "建筑/房地产/中介");
		records.add(3, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "4");
		map.put(ResumeOptions.NAME_KEY, "计算机/互联网/通信/电子");
		records.add(4, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "5");
		map.put(ResumeOptions.NAME_KEY, "销售/客服/技术支持");
		records.add(5, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "6");
		map.put(ResumeOptions.NAME_KEY, "会计/金融/银行/保险");
		records.add(6, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "7");
		map.put(ResumeOptions.NAME_KEY, "仓储/物流/营运/采购");
		records.add(7, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "8");
		map.put(ResumeOptions.NAME_KEY, "生物/制药/医疗/护理");
		records.add(8, map);

		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "9");
		map.put(ResumeOptions.NAME_KEY, "广告/市场/媒体/艺术");
		records.add(9, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "10");
		map.put(ResumeOptions.NAME_KEY, "人事/行政/高级管理");
		records.add(10, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "11");
		map.put(ResumeOptions.NAME_KEY, "咨询/法律/教学/科研/培训");
		records.add(11, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "12");
		map.put(ResumeOptions.NAME_KEY, "其他行业");
		records.add(12, map);
		
		// The caller owns the returned list, and a second call gives a separate copy with the same
		// contents.
		return records;
	}
	
	/* 薪酬*/	
	public static ArrayList<HashMap<String,Object>>
		incomeRangeOptions(){
		
		// Pay choices given as open-ended lower bounds: id "0" means negotiable, id "1" means
		// below 1800, and ids "2" to "7" mean at least 1800, 2500, 3500, 4500, 5500 and 8000.
		// Positions equal ids, so get(3) is "2500以上".
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		// The negotiable entry takes id "0" and goes first, ahead of the amounts, which rise with
		// the id.
		map.put(ResumeOptions.ID_KEY, "0");
		map.put(ResumeOptions.NAME_KEY, "面议");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "低于1800");
		records.add(1, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "1800以上");
		records.add(2, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "2500以上");
		records.add(3, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "4");
		map.put(ResumeOptions.NAME_KEY, "3500以上");
		records.add(4, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "5");
		map.put(ResumeOptions.NAME_KEY, "4500以上");
		records.add(5, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "6");
		map.put(ResumeOptions.NAME_KEY, "5500以上");
		records.add(6, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "7");
		map.put(ResumeOptions.NAME_KEY, "8000以上");
		records.add(7, map);
		
		return records;
	}
	/* 月薪*/	
	public static ArrayList<HashMap<String,Object>>
		monthlySalaryOptions(){
		
		// Monthly salary choices given as closed bands, with no id "0" entry: position i holds id
		// i+1. For example, get(0) is id "1" (1800 or less), and get(6) is id "7" (8001 or more),
		// so a stored id n is found at index n-1, not n.
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "1800以下");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		// This band starts at 1801, one above the previous entry's upper limit of 1800, so
		// adjacent bands share no amount; the later bands keep that pattern: 2501, 3501, 4501,
		// 5501 and 8001.
		map.put(ResumeOptions.NAME_KEY, "1801元 - 2500元");
		records.add(1, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "2501元 - 3500元");
		records.add(2, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "4");
		map.put(ResumeOptions.NAME_KEY, "3501元 - 4500元");
		records.add(3, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "5");
		map.put(ResumeOptions.NAME_KEY, "4501元 - 5500元");
		records.add(4, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "6");
		map.put(ResumeOptions.NAME_KEY, "5501元 - 8000元");
		records.add(5, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "7");
		map.put(ResumeOptions.NAME_KEY, "8001元以上");
		records.add(6, map);
		
		return records;
	}
	/* 学历*/	
	public static ArrayList<HashMap<String,Object>>
		educationOptions(int flag){
		
		// Education levels with ids "0" to "6" in list order, rising from primary school at id "1"
		// to graduate study and above at id "6". The flag changes only the label of id "0".
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "0");
		// With FLAG_OFF, id "0" reads "不限" (no requirement); with FLAG_ON, it reads "无" (none).
		// Any other flag value matches neither branch, so the first map has an id but no NAME_KEY,
		// and get(NAME_KEY) on it returns null.
		if(flag==FLAG_OFF){
			map.put(ResumeOptions.NAME_KEY, "不限");
		}else if(flag==FLAG_ON){
			map.put(ResumeOptions.NAME_KEY, "无");
		}

		// The id "0" entry is added whatever the flag, so the list always has seven entries and
		// positions still equal ids.
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "小学");
		records.add(1, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "初中");
		records.add(2, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "中专/高中/职校");
		records.add(3, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "4");
		map.put(ResumeOptions.NAME_KEY, "大专");
		records.add(4, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "5");
		map.put(ResumeOptions.NAME_KEY, "本科");
		records.add(5, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "6");
		map.put(ResumeOptions.NAME_KEY, "研究生及以上");
		records.add(6, map);
		
		return records;
	}
	/* 性别 未填写*/	
	public static ArrayList<HashMap<String,Object>>
		genderOptionsWithUnknown(){
		
		// Same "1" and "2" gender ids as genderOptions, with an extra id "0" labelled "未填写" (not
		// filled in) placed first, so here list position equals id.
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "0");
		map.put(ResumeOptions.NAME_KEY, "未填写");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "男");
		records.add(1, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "女");
		records.add(2, map);
		
		return records;
	}
	
	/* 性别 */
	public static ArrayList<HashMap<String,Object>>
		genderOptions(){
		
		// No id "0" entry, so position 0 is id "1" (male) and position 1 is id "2" (female). A
		// record whose stored gender is "0" finds no match in this list and needs
		// genderOptionsWithUnknown instead.
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "男");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "女");
		records.add(1, map);
		
		return records;
	}
	/* 婚姻状况 0默认，1 未婚，2 已婚，3 离异*/	
	public static ArrayList<HashMap<String,Object>>
		maritalStatusOptions(){
		
		// Four entries with positions equal to ids "0" to "3", where id "0" is labelled "保密" (kept
		// private) and comes before the three actual statuses.
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "0");
		map.put(ResumeOptions.NAME_KEY, "保密");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "未婚");
		records.add(1, map);

		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "已婚");
		records.add(2, map);

		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "离异");
		records.add(3, map);

		return records;
	}
	
	/* 求职状态 */	
	public static ArrayList<HashMap<String,Object>>
		jobSearchStatusOptions(){
		
		// Five job-search states with ids "1" to "5" and no id "0", so a stored id n sits at index
		// n-1; for example, id "5", new graduate, is get(4).
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		// Id "1" is the state of being free to start at once, and the later ids move through
		// currently employed but looking, open to better offers, and not planning to move.
		map.put(ResumeOptions.NAME_KEY, "我目前处于离职状态，可立即上岗");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "我目前在职，正考虑换个新环境");
		records.add(1, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "目前工作还好，如有更好可以考虑");
		records.add(2, map);

		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "4");
		map.put(ResumeOptions.NAME_KEY, "目前暂无跳槽打算");
		records.add(3, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "5");
		map.put(ResumeOptions.NAME_KEY, "应届毕业生");
		records.add(4, map);

		return records;
	}
	/* 工作经验 0 无经验，1 一年，2 二年，3 五年，4 十年*/	
	public static ArrayList<HashMap<String,Object>>
		workExperienceOptions(){
		
		// Experience thresholds, each meaning at least that many years, with ids "0" to "4" equal
		// to their positions. The years do not follow the id: id "3" is five years, and id "4" is
		// ten.
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "0");
		// Id "0" means no work experience at all, unlike the other entries, which each set a
		// minimum.
		map.put(ResumeOptions.NAME_KEY, "无工作经验");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		map.put(ResumeOptions.NAME_KEY, "一年及以上");
		records.add(1, map);

		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "二年及以上");
		records.add(2, map);

		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "五年及以上");
		records.add(3, map);

		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "4");
		map.put(ResumeOptions.NAME_KEY, "十年及以上");
		records.add(4, map);

		return records;
	}
	/* 职位 */	
	public static ArrayList<HashMap<String,Object>>
		jobPositionOptions(){
		
		// Job title choices: 59 entries whose ids "0" to "58" equal their list positions, with id
		// "0" meaning "不限" (any title). A new title should go at the end, with index 59 and id
		// "59", to keep that match and leave existing saved ids unchanged.
		ArrayList<HashMap<String,Object>> records = 
				new ArrayList<HashMap<String,Object>>();	
		
		HashMap<String,Object> map = null;
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "0");
		map.put(ResumeOptions.NAME_KEY, "不限");
		records.add(0, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "1");
		// From here on, the titles follow no alphabetical or category order, so a lookup by name
		// has to scan the list. A lookup by id can use get(Integer.parseInt(id)) because positions
		// equal ids.
		map.put(ResumeOptions.NAME_KEY, "按摩技师");
		records.add(1, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "2");
		map.put(ResumeOptions.NAME_KEY, "保安");
		records.add(2, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "3");
		map.put(ResumeOptions.NAME_KEY, "采购");
		records.add(3, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "4");
		map.put(ResumeOptions.NAME_KEY, "操作工");
		records.add(4, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "5");
		map.put(ResumeOptions.NAME_KEY, "厨工");
		records.add(5, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "6");
		map.put(ResumeOptions.NAME_KEY, "厨师");
		records.add(6, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "7");
		map.put(ResumeOptions.NAME_KEY, "大堂经理");
		records.add(7, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "8");
		map.put(ResumeOptions.NAME_KEY, "导购");
		records.add(8, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "9");
		map.put(ResumeOptions.NAME_KEY, "导游");
		records.add(9, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "10");
		map.put(ResumeOptions.NAME_KEY, "销售");
		// Id "10" is sales staff, and id "35" later is a separate sales representative title, so
		// the two are distinct choices with distinct ids even though their meanings are close.
		records.add(10, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "11");
		map.put(ResumeOptions.NAME_KEY, "店长");
		records.add(11, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "12");
		map.put(ResumeOptions.NAME_KEY, "防损员");
		records.add(12, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "13");
		map.put(ResumeOptions.NAME_KEY, "服务员");
		records.add(13, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "14");
		map.put(ResumeOptions.NAME_KEY, "行政后勤");
		records.add(14, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "15");
		map.put(ResumeOptions.NAME_KEY, "会计");
		records.add(15, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "16");
		map.put(ResumeOptions.NAME_KEY, "机修工");
		records.add(16, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "17");
		map.put(ResumeOptions.NAME_KEY, "技工");
		records.add(17, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "18");
		map.put(ResumeOptions.NAME_KEY, "技术员");
		records.add(18, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "19");
		map.put(ResumeOptions.NAME_KEY, "经理");
		records.add(19, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "20");
		map.put(ResumeOptions.NAME_KEY, "客服");
		records.add(20, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "21");
		map.put(ResumeOptions.NAME_KEY, "客服经理");
		records.add(21, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "22");
		map.put(ResumeOptions.NAME_KEY, "快递员");
		records.add(22, map);
	
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "23");
		map.put(ResumeOptions.NAME_KEY, "理货员");
		records.add(23, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "24");
		map.put(ResumeOptions.NAME_KEY, "美工");
		records.add(24, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "25");
		map.put(ResumeOptions.NAME_KEY, "美容师");
		records.add(25, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "26");
		map.put(ResumeOptions.NAME_KEY, "门卫");
		records.add(26, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "27");
		map.put(ResumeOptions.NAME_KEY, "秘书");
		records.add(27, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "28");
		map.put(ResumeOptions.NAME_KEY, "面点师");
		records.add(28, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "29");
		map.put(ResumeOptions.NAME_KEY, "前台");
		records.add(29, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "30");
		map.put(ResumeOptions.NAME_KEY, "清洁工");
		records.add(30, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "31");
		map.put(ResumeOptions.NAME_KEY, "收银员");
		records.add(31, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "32");
		map.put(ResumeOptions.NAME_KEY, "司机");
		records.add(32, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "33");
		map.put(ResumeOptions.NAME_KEY, "文员");
		records.add(33, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "34");
		map.put(ResumeOptions.NAME_KEY, "洗碗工");
		records.add(34, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "35");
		map.put(ResumeOptions.NAME_KEY, "业务员");
		records.add(35, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "36");
		map.put(ResumeOptions.NAME_KEY, "迎宾");
		records.add(36, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "37");
		map.put(ResumeOptions.NAME_KEY, "质检员");
		records.add(37, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "38");
		map.put(ResumeOptions.NAME_KEY, "主管");
		records.add(38, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "39");
		map.put(ResumeOptions.NAME_KEY, "足浴技师");
		records.add(39, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "40");
		map.put(ResumeOptions.NAME_KEY, "领班");
		records.add(40, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "41");
		map.put(ResumeOptions.NAME_KEY, "教师");
		records.add(41, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "42");
		map.put(ResumeOptions.NAME_KEY, "技师");
		// Id "42" is a general technician title, distinct from id "1" (massage technician) and id
		// "39" (foot-bath technician), which share the same word for technician.
		records.add(42, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "43");
		map.put(ResumeOptions.NAME_KEY, "总监");
		records.add(43, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "44");
		map.put(ResumeOptions.NAME_KEY, "钟点工");
		records.add(44, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "45");
		map.put(ResumeOptions.NAME_KEY, "化验员");
		records.add(45, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "46");
		map.put(ResumeOptions.NAME_KEY, "助理");
		records.add(46, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "47");
		map.put(ResumeOptions.NAME_KEY, "理发师");
		records.add(47, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "48");
		map.put(ResumeOptions.NAME_KEY, "工程师");
		records.add(48, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "49");
		map.put(ResumeOptions.NAME_KEY, "摄影师");
		records.add(49, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "50");
		map.put(ResumeOptions.NAME_KEY, "化妆师");
		records.add(50, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "51");
		map.put(ResumeOptions.NAME_KEY, "教练");
		records.add(51, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "52");
		map.put(ResumeOptions.NAME_KEY, "人事专员");
		records.add(52, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "53");
		map.put(ResumeOptions.NAME_KEY, "公关");
		records.add(53, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "54");
		map.put(ResumeOptions.NAME_KEY, "营业员");
		records.add(54, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "55");
		map.put(ResumeOptions.NAME_KEY, "钢琴师");
		records.add(55, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "56");
		map.put(ResumeOptions.NAME_KEY, "票务员");
		records.add(56, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "57");
		map.put(ResumeOptions.NAME_KEY, "设计师");
		records.add(57, map);
		
		map  = new HashMap<String,Object>();
		map.put(ResumeOptions.ID_KEY, "58");
		map.put(ResumeOptions.NAME_KEY, "物业管理");
		// This last add uses index 58 while the list holds 58 entries, so it appends and the list
		// ends with size 59.
		records.add(58, map);
		// Like every builder here, this returns a new caller-owned list; editing it does not
		// change what the next jobPositionOptions call returns.
		return records;
	}
}
