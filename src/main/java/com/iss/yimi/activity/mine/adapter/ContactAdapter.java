/*
 * Lists ImContact entries with an alphabetical header over each group and supplies the data for a
 * letter index. Each row's letter is the first character of the uppercased pinyin of the name from
 * ContactManager.resolveDisplayName. A row shows a header only when its letter differs from the
 * row above, so groups form only when the list arrives ordered by that letter. getSectionLetters
 * and getPositionForSection map between letters and rows, and cached ImYimiUser data supplies the
 * avatars.
 */
package com.iss.yimi.activity.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.github.promeg.pinyinhelper.Pinyin;
import com.iss.mikejz.R;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.model.ImContact;
import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.view.RoundImageView;

import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class ContactAdapter extends ArrayAdapter<ImContact> implements
		SectionIndexer {

	private static class ContactViewHolder {
		LinearLayout sideParent;
		TextView sideLetter;
		RoundImageView avatar;
		TextView name;
	}

	ImUserStore userCache = null;

	public ContactAdapter(Context cx, List<ImContact> items) {
		super(cx, 0, items);
		this.userCache = ImUserStore.getInstance();
	}

	public char[] getSectionLetters() {
		// The TreeSet drops repeated letters and sorts by char value; names that romanize to
		// "bob", "amy" and "ann" give {'A','B'}.
		SortedSet<Character> letters = new TreeSet<Character>();
		int num_items = this.getCount();
		for (int i = 0; i < num_items; i++) {
			ImContact imContact = this.getItem(i);
			String displayName = ContactManager.getInstance()
					.resolveDisplayName(getContext(), imContact.getJID());
			String romanized = Pinyin.toPinyin(displayName);
			letters.add(romanized.toUpperCase().charAt(0));
		}
		char[] ret = new char[letters.size()];
		int cursor = 0;
		for (Character letter : letters) {
			ret[cursor++] = letter;
		}
		return ret;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.mine_contacts_item, null);
			holder.sideParent = (LinearLayout) convertView
					.findViewById(R.id.im_side_parent);
			holder.sideLetter = (TextView) convertView
					.findViewById(R.id.im_side);
			holder.avatar = (RoundImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		ImContact imContact = this.getItem(position);

		ImYimiUser cachedUser = userCache.getUser(getContext(), ContactManager
				.getInstance().stripDomain(imContact.getJID()));

		String displayName = ContactManager.getInstance().resolveDisplayName(
				getContext(), imContact.getJID());
		String romanized = Pinyin.toPinyin(displayName);
		char first = romanized.toUpperCase().charAt(0);

		// The first row always shows a header, and a '|' letter is displayed as "#". Example: rows
		// Amy, Ann and Ben get the headers A, none and B.
		if (position == 0) {
			holder.sideParent.setVisibility(View.VISIBLE);
			holder.sideLetter.setText(first == '|' ? "#" : "" + first);
		} else if (position > 0) {
			// The previous row's letter is recomputed on every bind, which costs a second name
			// lookup and romanization per row.
			ImContact prevImContact = this.getItem(position - 1);
			String prevDisplayName = ContactManager.getInstance()
					.resolveDisplayName(getContext(), prevImContact.getJID());
			String prevRomanized = Pinyin.toPinyin(prevDisplayName);
			char prevFirst = prevRomanized.toUpperCase().charAt(0);
			if (prevFirst == first) {
				holder.sideParent.setVisibility(View.GONE);
			} else {
				if (first == '|') {
					holder.sideLetter.setText("#");
				} else {
					holder.sideLetter.setText("" + first);
				}
				holder.sideParent.setVisibility(View.VISIBLE);
			}
		}

		holder.avatar.setImageResource(R.drawable.avatar_little);
		// Without a cached user the row keeps the placeholder; the tag records the avatar URL
		// requested for this view.
		if (cachedUser != null) {
			holder.avatar.setTag(cachedUser.getAvatar());
			ImageLoader.getInstance().displayImage(getContext(),
					holder.avatar, cachedUser.getAvatar());
		}
		holder.name.setText(displayName);

		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// '#' jumps to the top. Any other letter returns the first row whose letter matches, or -1
		// when none does. Here the name is the contact's own name, or the JID without its domain
		// when that name is empty, rather than resolveDisplayName as in getView.
		if (section == '#') {
			return 0;
		} else {
			for (int i = 0; i < this.getCount(); i++) {
				ImContact imContact = this.getItem(i);
				String prefixName="";
				if (!StringUtils.isEmptyString(imContact.getName())){
					prefixName = imContact.getName();
				}
				if(StringUtils.isEmptyString(prefixName)){
					prefixName=ContactManager.getInstance().stripDomain(imContact.getJID());
				}
				String romanized = Pinyin.toPinyin(prefixName);
				char first = romanized.toUpperCase().charAt(0);
				if (first == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
