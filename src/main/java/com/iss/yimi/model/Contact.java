/*
 * Holds one contact's nickname, account, mobile number and friend flag. The static list method
 * turns a list of JSON objects into Contact instances, filling each field through its setter.
 */
package com.iss.yimi.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact implements Serializable {

    private String nikename;
    private String account;

    private String mobile;
    private String is_friend;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIs_friend() {
        return is_friend;
    }

    public void setIs_friend(String is_friend) {
        this.is_friend = is_friend;
    }



    public String getNikename() {
        return nikename;
    }

    public void setNikename(String nikename) {
        this.nikename = nikename;
    }

    /**
     * Reads nick_name, account, mobile and is_friend from each object with getString and stores
     * null instead of an empty string. For example,
     * {"nick_name":"","account":"a1","mobile":"138","is_friend":"1"} gives a contact whose
     * nickname is null. The returned list keeps input order and may be shorter than the input.
     */
    public static ArrayList<Contact> list(ArrayList<JSONObject> list) {
        ArrayList<Contact> contactsList = new ArrayList<Contact>();
        for (int i = 0; i < list.size(); i++) {
            Contact contact = new Contact();
            try {
                contact.setNikename(list.get(i).getString("nick_name")
                        .toString().equals("") ? null : list.get(i)
                        .getString("nick_name").toString());
                contact.setAccount(list.get(i).getString("account").toString()
                        .equals("") ? null : list.get(i).getString("account")
                        .toString());
                contact.setMobile(list.get(i).getString("mobile").toString()
                        .equals("") ? null : list.get(i).getString("mobile")
                        .toString());
                contact.setIs_friend(list.get(i).getString("is_friend")
                        .toString().equals("") ? null : list.get(i).
                                getString("is_friend")
                        .toString());
                contactsList.add(contact);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return contactsList;
    }


}
