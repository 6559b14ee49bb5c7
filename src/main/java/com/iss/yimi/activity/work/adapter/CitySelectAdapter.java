/*
 * Lists SelectCity entries and puts a check mark on the one whose id equals the id given to the
 * constructor; it also supplies letter data for a section index. getSectionLetters maps each city
 * name through ContactManager and Pinyin to its upper-case first letter and returns the distinct
 * letters in sorted order. getPositionForSection scans the list for the first city whose Pinyin
 * starts with a given letter.
 */
package com.iss.yimi.activity.work.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.model.SelectCity;
import com.iss.yimi.util.StringUtils;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 选择工作城市
 */

public class CitySelectAdapter extends ArrayAdapter<SelectCity> implements SectionIndexer {

	/**
	 * 城市名拼音首字母（排序、去重）
	 * @return
	 */
	public char[] getSectionLetters(){
		// Next free slot in the result array; TreeSet iterates in ascending order, so letters S,
		// B, S from three cities come out as ['B','S'].
		int sectionIndex = 0;
		SortedSet<Character> labels = new TreeSet<Character>();
		for (int i = 0, count = getCount(); i < count; i++) {
			SelectCity contactGroupBean = getItem(i);
			String label = ContactManager.getInstance().resolveDisplayName(
					getContext(), contactGroupBean.getCityName());
			labels.add(Pinyin.toPinyin(label).toUpperCase()
					.charAt(0));
		}

		char[] sectionLetters = new char[labels.size()];
		for (char label : labels) {
			sectionLetters[sectionIndex] = label;
			sectionIndex++;
		}

		return sectionLetters;
	}

	//被选中的城市ID
	private String selectedCityId = "0";

	public CitySelectAdapter(Context context , ArrayList<SelectCity> objects , String cityId) {
		super(context, 0, objects);
		selectedCityId = cityId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.select_location_item, null);
			holder = new CityViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.txt);
			holder.checkView = (ImageView) convertView.findViewById(R.id.selected);
			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}
		SelectCity cityItem = getItem(position);
		holder.nameView.setText(cityItem.getCityName());

		// equals is called on selectedCityId, so a city whose id is null is just left unmarked,
		// while the cityId passed to the constructor must not be null.
		if(selectedCityId.equals(cityItem.getCityId())){
			holder.checkView.setVisibility(View.VISIBLE);
		}else{
			holder.checkView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * 城市列表项的视图
	 *
	 */
	private class CityViewHolder {
		TextView nameView;
		ImageView checkView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// The section index is compared as a char code: '#' jumps to the top, and any other value
		// returns the first position whose name starts with that letter in Pinyin, or -1 if none
		// does; if only the second city starts with B, 'B' returns 1.
		switch (sectionIndex) {
			case '#':
				return 0;
			default:
				for (int i = 0, count = getCount(); i < count; i++) {
					SelectCity contactGroupBean = getItem(i);
					String label = StringUtils.isEmptyString(contactGroupBean.getCityName()) ? "" : contactGroupBean.getCityName();
					if (Pinyin.toPinyin(label).toUpperCase()
							.charAt(0) == sectionIndex) {
						return i;
					}
				}
				break;
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
}
