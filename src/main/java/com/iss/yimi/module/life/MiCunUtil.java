/*
 * Login checks against the user stored by UserManager: isLogin also sends the user to the login
 * screen when no login info is found, and isSelf compares an account with the stored one.
 */
package com.iss.yimi.module.life;

import android.text.TextUtils;

import com.iss.yimi.model.User;
import com.iss.yimi.util.UserManager;
import com.pelvano.android.core.AppContext;

public class MiCunUtil {
	
	/**
	 * 判断是否登录
	 * 
	 * @return
	 */
	public static boolean isLogin(){
		boolean isLogin=UserManager.getInstance().hasLoginInfo(AppContext.context);
		if(!isLogin){
			//去登录
			AppContext.goToLogin();
		}
		return isLogin;
	}
	
	/**
	 * 是否是本人
	 * @param account
	 * @return
	 */
	public static boolean isSelf(String account){
		User user= UserManager.getInstance().loadUser(AppContext.context);
		if(user!=null){
			// A null or empty account, or no stored user, gives false.
			if(!TextUtils.isEmpty(account)){
				if(account.equals(user.getAccount()))
					return true;
			}
		}
		return false;
	}
}
