/*
 * Sorts HashMap rows by city and then nickname, or sorts Strings with a Chinese collator. A row
 * whose "city_id" equals priorityCityId goes ahead of rows from any other city. Rows from the same
 * city, and rows from two different non-priority cities, compare by "nick_name" with a
 * Chinese-locale Collator. The type of o1 decides how o2 is cast, and any other type compares as
 * 0.
 */
package com.common.util.text;

import java.text.Collator;
import java.util.HashMap;
import java.util.Locale;

public class CityNickComparator implements java.util.Comparator<Object> {
	String priorityCityId="";
    // 构造函数
	public CityNickComparator(String priorityCityId) {
        this.priorityCityId=priorityCityId;
    }
    /*
     * int compare(Object o1, Object o2) 返回一个基本类型的整型，
     * 返回负数表示：o1 小于o2，
     * 返回0 表示：o1和o2相等，
     * 返回正数表示：o1大于o2。
     */
	@Override
	public int compare(Object o1, Object o2) {
		int result=0;
		if(o1.getClass().getName().equals("java.util.HashMap")){
			String cityid1=((HashMap)o1).get("city_id").toString();
			String cityid2=((HashMap)o2).get("city_id").toString();
			if(cityid1.equals(cityid2)){
				//同城的按昵称比较
				String nick1=((HashMap)o1).get("nick_name").toString();
				String nick2=((HashMap)o2).get("nick_name").toString();
				result= Collator.getInstance(Locale.CHINESE).compare(nick1, nick2);
			}else{
				if(cityid1.equals(priorityCityId)){
					result=-1;
				}else{
					// The priority city only wins against other cities, so rows from cities "A"
					// and "B" still interleave by nickname. For example, A/"li" sorts before
					// B/"wang", which sorts before A/"zhao".
					if(cityid2.equals(priorityCityId)){
						result=1;
					}else{
						String nick1=((HashMap)o1).get("nick_name").toString();
						String nick2=((HashMap)o2).get("nick_name").toString();
						result= Collator.getInstance(Locale.CHINESE).compare(nick1, nick2);
					}
				}
			}
		}else{
			if(o1.getClass().getName().equals("java.lang.String")){
				String name1=o1.toString();
				String name2=o2.toString();
				result= Collator.getInstance(Locale.CHINA).compare(name1, name2);
			}
		}
		return result;
	}


}
