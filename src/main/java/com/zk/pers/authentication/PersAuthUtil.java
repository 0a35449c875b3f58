/*
 * Static helpers that check whether the current Shiro session logged in through the person login
 * type and, if so, return that session's person.
 */
package com.zk.pers.authentication;

import com.zk.auth.shiro.ShiroUtils;
import com.zk.pers.entity.PersPerson;

public class PersAuthUtil {
	/**
	 * 判断是不是个人登录
	 * 
	 * @return
	 */
	public static boolean isPersLogin() {
		if (ShiroUtils.getLoginType().equals(PersAuthenticationService.PERS_LOGIN_TYPE)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取登陆个人
	 * 
	 * @return
	 */
	public static PersPerson getLoginPers() {
		if (isPersLogin()) {
			return (PersPerson) ShiroUtils.getSessionRealUser();
		}
		return null;
	}
}
