// Stand-in for the platform's pluggable sign-in contract: one implementation per login type.
package com.zk.auth.shiro.authentication;

import org.apache.shiro.authz.SimpleAuthorizationInfo;

import com.zk.auth.shiro.ShiroUser;
import com.zk.auth.shiro.credential.AbstractCredential;

public interface AuthenticationService {

	/** The stored credential of userName; Shiro's UnknownAccountException or LockedAccountException refuse the sign-in. */
	AbstractCredential getCredentialObject(String userName);

	String getLoginType();

	String getUserType();

	/** The platform user (an AuthUser) the session works as. */
	Object getUser(String userName);

	void addPermissions(String userName, SimpleAuthorizationInfo authInfo);

	String getUserInfoLink(ShiroUser shiroUser);

	/** The login type's own user object (a PersPerson for "PERS"). */
	Object getRealUser(String userName);
}
