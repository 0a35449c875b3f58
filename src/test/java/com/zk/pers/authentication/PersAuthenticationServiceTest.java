/*
 * Signs a person in by calling the login action bean directly, with a mock request and response
 * injected by reflection, then checks the JSON reply and the login state read back through
 * PersAuthUtil and AuthPermUtil. Before each test the mock request is bound to the current thread,
 * so those utilities see the same session the action writes to. After each test the binding is
 * removed. Each test has a person with pin t9501 and self-service password 123456.
 */
package com.zk.pers.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.zk.auth.entity.AuthRole;
import com.zk.auth.entity.AuthRolePermission;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.pers.PersTestSupport;
import com.zk.pers.entity.PersPerson;

/** A person signs in (login.do, login type PERS) with pin and self-service password, through PersAuthenticationService. */
public class PersAuthenticationServiceTest extends PersTestSupport {

	@Autowired
	private ApplicationContext context;

	/**
	 * One request serves the whole test, so successive login calls share its parameters and its
	 * session.
	 */
	private MockHttpServletRequest request = new MockHttpServletRequest();

	private PersPerson person;

	@Before
	public void person() {
		// This binding has to exist before login runs; without it the utilities would not find the
		// session that the action fills.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		person = person("t9501", dept("tR5", null, 1));
		person.setSelfPwd("123456");
	}

	@After
	public void reset() {
		RequestContextHolder.resetRequestAttributes();
	}

	/** Calls login.do with the parameters and returns the reply. */
	private JSONObject login(String username, String password) throws Exception {
		// The action is looked up by bean name and driven by reflection rather than through a
		// servlet, so its request and response fields are set by hand below.
		Object action = context.getBean("authLoginAction");
		MockHttpServletResponse response = new MockHttpServletResponse();
		request.setParameter("loginType", "PERS");
		request.setParameter("username", username);
		request.setParameter("password", password);
		ReflectionTestUtils.setField(action, "request", request);
		ReflectionTestUtils.setField(action, "response", response);
		ReflectionTestUtils.invokeMethod(action, "login");
		// The response body is parsed as JSON; callers read ret, msg and data from it.
		return new JSONObject(response.getContentAsString());
	}

	@Test
	public void signInServesThePerson() throws Exception {
		// The role named auth_role_selfHelp carries the single action that the signed-in person's
		// session permissions must hold afterwards.
		AuthRole role = new AuthRole();
		role.setName("auth_role_selfHelp");
		AuthRolePermission permission = new AuthRolePermission();
		permission.setActions("pers:person:selfEdit");
		role.getAuthRolePermissionList().add(permission);
		session().save(role);
		// Before signing in, no person login is recorded and the current user name is admin.
		assertFalse(PersAuthUtil.isPersLogin());
		assertEquals("admin", AuthPermUtil.getUsername());

		JSONObject reply = login("t9501", "123456");
		assertEquals("ok", reply.getString("ret"));
		// On success, data holds the person page action with the person's id, followed by a fixed
		// caret-separated suffix.
		assertEquals("persPersonAction!getAuthPersonById.action?id=" + person.getId() + "^0^0^370^270", reply.getString("data"));
		assertTrue(PersAuthUtil.isPersLogin());
		assertEquals(person.getId(), PersAuthUtil.getLoginPers().getId());
		AuthUser user = AuthPermUtil.getCurrentUser();
		// The person is represented by a user with id -1 that is not a superuser and whose user
		// name is the pin.
		assertEquals(Integer.valueOf(-1), user.getId());
		assertFalse(user.getIsSuperuser());
		assertEquals("t9501", AuthPermUtil.getUsername());
		assertEquals(Collections.singleton("pers:person:selfEdit"), request.getSession().getAttribute("permissions"));
	}

	@Test
	public void signInRefused() throws Exception {
		// A wrong password and an unknown pin are refused, each with its own message.
		assertEquals("Wrong password.", login("t9501", "654321").getString("msg"));
		assertEquals("Unknown user name.", login("tNobody", "123456").getString("msg"));
		// Status 1 marks the person as locked. Login then answers ret 400 and leaves no person
		// login behind.
		person.setStatus((short) 1);
		JSONObject reply = login("t9501", "123456");
		assertEquals("400", reply.getString("ret"));
		assertEquals("This account is locked.", reply.getString("msg"));
		assertFalse(PersAuthUtil.isPersLogin());
		assertNull(PersAuthUtil.getLoginPers());
	}
}
