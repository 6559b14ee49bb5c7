/*
 * Test screen that shows login accounts from a raw properties resource in a grid and returns the
 * one tapped to its caller. onCreate binds the grid to an empty list. A background thread then
 * fills that same list and sends message 1000 to the handler from getHandler. handlerMessage
 * reacts to that message by refreshing the adapter. Tapping a cell returns the account's phone and
 * password under result_mobile and result_password, then finishes with RESULT_OK.
 */
package com.iss.yimi.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.BaseActivity;
import com.iss.yimi.view.KeyLinearView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class TestLoginActvity extends BaseActivity {

	/**
	 * These defaults are replaced in onCreate by pixel sizes read from dimension resources.
	 */
	private int padding=20;
	private int textSize=12;
	private GridView gridView=null;
	/**
	 * The adapter wraps this exact list, so entries added by the loading thread appear once
	 * notifyDataSetChanged runs.
	 */
	private ArrayList<LoginAccount> accounts=null;
	private LoginAdapter adapter=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		padding=getResources().getDimensionPixelSize(R.dimen.padding_small);
		textSize=getResources().getDimensionPixelSize(R.dimen.work_home_small_size_txt);
		
		setContentView(R.layout.test_login);
		gridView=(GridView)findViewById(R.id.grid);
		accounts =new ArrayList<LoginAccount>();
		adapter=new LoginAdapter(this,accounts);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes the shared list in the order loadAccounts added the entries.
				LoginAccount account=adapter.getItem(position);
				Intent data=new Intent();
				data.putExtra("result_mobile", account.getPhone());
				data.putExtra("result_password", account.getPassword());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		// Reading the resource happens off the UI thread; the grid is only told about the new data
		// through the handler message.
		new Thread(new Runnable(){

			@Override
			public void run() {
				accounts.addAll(loadAccounts());
				getHandler().sendEmptyMessage(1000);
				
			}
			
		}).start();
	}
	 
	
	@Override
	protected void handlerMessage(Message msg) {
		switch(msg.what){
		case 1000:
			// Only what == 1000 is handled; any other message is ignored.
			adapter.notifyDataSetChanged();
			break;
		}
	}


	private ArrayList<LoginAccount> loadAccounts(){
		ArrayList<LoginAccount> accounts=new ArrayList<LoginAccount>();
		Properties properties=new Properties();
		try {
			// If reading fails, the trace is printed, properties stays empty and an empty list is
			// returned.
			properties.load(getResources().openRawResource(R.raw.login));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Each key is used as the phone and its value as the password; Properties is hash-based,
		// so entries come out in no set order rather than file order.
		Set<Object> keys=properties.keySet();
		Iterator<Object> iterator=keys.iterator();
		while(iterator.hasNext()){
			String key=iterator.next().toString();
			String value=properties.get(key).toString();
			LoginAccount account=new LoginAccount();
			// The label is the 1-based position padded to four digits: size 0 gives "0001", size 9
			// gives "0010", size 99 gives "0100", and from size 999 the number is used as is.
			int size=accounts.size();
			String indexMark=String.valueOf(size+1);
			if(size<9){
				indexMark="000"+indexMark;
			}else if(size<99){
				indexMark="00"+indexMark;
			}else if(size<999){
				indexMark="0"+indexMark;
			}
			// Two spaces pad each side of the label shown in the cell.
			account.setValue("  "+indexMark+"  ");
			account.setPhone(key);
			account.setPassword(value);
			accounts.add(account);
		}
		return accounts;
	}
	
	private class LoginAdapter extends ArrayAdapter<LoginAccount>{

		public LoginAdapter(Context context,List<LoginAccount> objects) {
			// Resource id 0 is passed because getView inflates test_login_item itself.
			super(context, 0, objects);
		}

		@Override
		public View getView(int pos,View convertView, ViewGroup parent) { 
			TextView textView=null;
			// A new cell stores its TextView in the tag, so a recycled cell reuses it without
			// another findViewById.
			if(convertView==null){
				convertView=LayoutInflater.from(getContext()).inflate(R.layout.test_login_item, null);
				textView=(TextView)convertView.findViewById(R.id.txt);
				convertView.setTag(textView);
			}else{
				textView=(TextView)convertView.getTag();
			}
			textView.setText(getItem(pos).getValue());
			return convertView;
		}
		
	}
	
	/**
	 * The grid text comes from the value held by the KeyItem base and is set through setValue;
	 * phone and password are only returned on tap.
	 */
	private class LoginAccount extends KeyLinearView.KeyItem{
		private String phone;
		private String password;
		/**
		 * @return the phone
		 */
		public String getPhone() {
			return phone;
		}
		/**
		 * @param phone the phone to set
		 */
		public void setPhone(String phone) {
			this.phone = phone;
		}
		/**
		 * @return the password
		 */
		public String getPassword() {
			return password;
		}
		/**
		 * @param password the password to set
		 */
		public void setPassword(String password) {
			this.password = password;
		}
		
	}
}
