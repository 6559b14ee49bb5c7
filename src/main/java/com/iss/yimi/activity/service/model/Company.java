/*
 * Plain holder for a company record: an integer id, an account and two name strings, each with an
 * unchecked getter and setter; the fields are package-private, so same-package code can also reach
 * them directly.
 */
package com.iss.yimi.activity.service.model;

public class Company {

	int qiye_id;
	String account;
	String qiye_name;
	String qiye_nick;
	
	public int getQiye_id() {
		return qiye_id;
	}
	public void setQiye_id(int qiye_id) {
		this.qiye_id = qiye_id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getQiye_name() {
		return qiye_name;
	}
	public void setQiye_name(String qiye_name) {
		this.qiye_name = qiye_name;
	}
	public String getQiye_nick() {
		return qiye_nick;
	}
	public void setQiye_nick(String qiye_nick) {
		this.qiye_nick = qiye_nick;
	}
	
	
}
