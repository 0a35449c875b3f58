/*
 * Shiro authentication backend for persons who log in with their pin under login type PERS.
 * getCredentialObject supplies the credential to check, using the person's self-service password
 * (the random one PersAppBiz sets for new persons). getUser wraps the person in a non-superuser
 * AuthUser. getRealUser returns the PersPerson itself, the type PersAuthUtil.getLoginPers casts
 * the session user to. addPermissions grants the actions of the self-help role.
 */
package com.zk.pers.authentication;

import com.zk.auth.biz.IAuthRoleBiz;
import com.zk.auth.biz.IAuthSystemBiz;
import com.zk.auth.entity.AuthRole;
import com.zk.auth.entity.AuthRolePermission;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.shiro.ShiroUser;
import com.zk.auth.shiro.authentication.AuthenticationService;
import com.zk.auth.shiro.credential.AbstractCredential;
import com.zk.auth.shiro.credential.SampleCredential;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 人员的身份验证
 *
 */
public class PersAuthenticationService implements AuthenticationService {
	public static final String PERS_LOGIN_TYPE = "PERS";
	public static final String PERS_USER_TYPE = "PersPerson";

	@Autowired
	private IPersPersonBiz persPersonBiz;
	@Autowired
	private IAuthSystemBiz authSystemBiz;
	@Autowired
	private IAuthRoleBiz authRoleBiz;

	// 根据用户名，生成相应的凭证信息
	public AbstractCredential getCredentialObject(String userName) {
		// A missing pin raises UnknownAccountException and any status other than normal raises
		// LockedAccountException, so both are refused before a credential is built.
		PersPerson user = persPersonBiz.findUniqueBy("pin", userName);
		if (user == null) {
			throw new UnknownAccountException();
		}
		if (user.getStatus().shortValue() != PersConstUtil.PERSON_NORMAL) {
			throw new LockedAccountException();
		}
		SampleCredential credential = new SampleCredential();
		credential.setId(user.getId());
		credential.setPassword(user.getSelfPwd());
		credential.setRealName(user.getName());
		credential.setUserName(user.getPin());
		return credential;
	}

	@Override
	public String getLoginType() {
		return PERS_LOGIN_TYPE;
	}

	@Override
	public String getUserType() {
		return PERS_USER_TYPE;
	}

	// 生成软件特有的User信息
	public Object getUser(String userName) {
		PersPerson person = persPersonBiz.findUniqueBy("pin", userName);
		AuthUser authUser = new AuthUser();
		authUser.setUsername(person.getPin());
		authUser.setName(person.getName());
		// The AuthUser uses id -1 rather than the person's id and is never a superuser.
		authUser.setId(-1);
		authUser.setIsSuperuser(false);
		authUser.setIsActive(true);
		return authUser;
	}

	// 增加自助角色的权限
	@Override
	public void addPermissions(String userName, SimpleAuthorizationInfo authInfo) {
		// get user object
		PersPerson user = persPersonBiz.findUniqueBy("pin", userName);
		if (user == null) {
			return;
		}

		// get role by role name
		final String selfRoleName = "auth_role_selfHelp";
		// Every person gets the same permissions: each action string of the role named
		// auth_role_selfHelp. An unknown pin, a missing role or a role without permissions adds
		// none.
		AuthRole role = authRoleBiz.findUniqueBy("name", selfRoleName);
		if (role == null) {
			return;
		}

		if (role.getAuthRolePermissionList() != null) {
			for (AuthRolePermission rp : role.getAuthRolePermissionList()) {
				authInfo.addStringPermission(rp.getActions());
			}
		}
	}

	// 点击头像显示个人信息的跳转href
	public String getUserInfoLink(ShiroUser shiroUser) {
		return String.format("persPersonAction!getAuthPersonById.action?id=%s^0^0^370^270", shiroUser.getId());
	}

	public Object getRealUser(String userName) {
		return persPersonBiz.findUniqueBy("pin", userName);
	}

}
