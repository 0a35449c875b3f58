// Stand-in for the platform's sign-in: login.do?loginType=..&username=..&password=.. through the login type's AuthenticationService.
package com.zk.auth.web;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

import com.zk.auth.shiro.ShiroUser;
import com.zk.auth.shiro.authentication.AuthenticationService;
import com.zk.auth.shiro.credential.AbstractCredential;
import com.zk.common.web.BaseAction;

/**
 * Checks the password given against the credential of the login type's service and keeps in the HTTP session what
 * ShiroUtils and AuthPermUtil read: loginType, user (getUser), realUser (getRealUser) and permissions (the string
 * permissions addPermissions gave). Replies {"ret":"ok","msg":"","data":<the user's profile link>} or
 * {"ret":"400","msg":<why>}.
 */
@Controller("authLoginAction")
@Scope("prototype")
public class AuthLoginAction extends BaseAction {

	@Autowired
	private List<AuthenticationService> authenticationServices;

	public String login() {
		String loginType = request.getParameter("loginType");
		String username = request.getParameter("username");
		String password = request.getParameter("password");
		AuthenticationService service = null;
		for (AuthenticationService candidate : authenticationServices) {
			if (candidate.getLoginType().equals(loginType)) {
				service = candidate;
			}
		}
		if (service == null) {
			writerRetResult("400", "${auth_login_typeUnknown}");
			return null;
		}
		AbstractCredential credential;
		try {
			credential = service.getCredentialObject(username);
		} catch (UnknownAccountException e) {
			writerRetResult("400", "${auth_login_unknownAccount}");
			return null;
		} catch (LockedAccountException e) {
			writerRetResult("400", "${auth_login_lockedAccount}");
			return null;
		}
		if (credential.getPassword() == null || !credential.getPassword().equals(password)) {
			writerRetResult("400", "${auth_login_wrongPassword}");
			return null;
		}
		SimpleAuthorizationInfo authInfo = new SimpleAuthorizationInfo();
		service.addPermissions(username, authInfo);
		HttpSession session = request.getSession();
		session.setAttribute("loginType", service.getLoginType());
		session.setAttribute("user", service.getUser(username));
		session.setAttribute("realUser", service.getRealUser(username));
		session.setAttribute("permissions", authInfo.getStringPermissions());
		writerRetData("ok", "", service.getUserInfoLink(new ShiroUser(credential.getId())));
		return null;
	}
}
