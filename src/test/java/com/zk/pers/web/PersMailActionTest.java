/*
 * Drives the password-reset-by-mail action against a GreenMail SMTP server on a free port. Before
 * each test the mail settings in PropertiesUtil are pointed at that server, their earlier values
 * kept in settings; after each test they are put back, the server stops and the Redis keys of the
 * test account are deleted. A reset link is made of the Base64 account, a Base64 send date and a
 * token, and its Redis key MAIL_VALID_<account>_DATE_<date>_TOKEN_<token> holds "false" while the
 * link is unused and "true" once used. The tests send a mail, open and use a link, and check that
 * expired, used or unknown links are refused.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.zk.common.util.B64;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

import redis.clients.jedis.Jedis;

/** The password reset by mail, sent to a GreenMail server the test starts; then the reset link's refusals. */
public class PersMailActionTest extends PersActionTestSupport {

	private static final String BEAN = "persMailAction";
	/**
	 * Links and reset calls carry the pin t701 in Base64, the same pin the person helper saves.
	 */
	private static final String ACCOUNT = B64.getBase64("t701");
	private static final String TOKEN = "t701-token";

	/**
	 * dynamicPort lets GreenMail pick a free port, which mailServer then writes into
	 * base.mailServerPort.
	 */
	private final GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
	/**
	 * Earlier value of each key changed through setting, put back by restore.
	 */
	private final Map<String, String> settings = new HashMap<String, String>();

	@Before
	public void mailServer() {
		greenMail.start();
		greenMail.setUser("mailer@example.com", "mailer", "secret");
		setting("base.mailServerHost", "127.0.0.1");
		setting("base.mailServerPort", String.valueOf(greenMail.getSmtp().getPort()));
		setting("base.mailUserName", "mailer");
		setting("base.mailPassword", "secret");
		setting("base.mailFromAddress", "mailer@example.com");
	}

	/** Sets a setting for this test only (not saved). */
	private void setting(String key, String value) {
		// The current value is recorded before it is overwritten, so restore can put it back.
		settings.put(key, PropertiesUtil.getValue(key));
		PropertiesUtil.getProperties().setProperty(key, value);
	}

	@After
	public void restore() {
		greenMail.stop();
		PropertiesUtil.getProperties().putAll(settings);
		try (Jedis jedis = new Jedis(PropertiesUtil.getValue("redis.host"), Integer.parseInt(PropertiesUtil.getValue("redis.port")))) {
			// Deletes every key of the test account whatever its date and token, including the key
			// a sent mail created.
			for (String key : jedis.keys("MAIL_VALID_" + ACCOUNT + "_DATE_*")) {
				jedis.del(key);
			}
		}
	}

	private PersPerson person() {
		// The department with id 1 is loaded rather than created; the email is the address
		// sendMail must match and selfPwd the password a reset replaces.
		PersPerson person = person("t701", session().get(PersDepartment.class, 1));
		person.setEmail("t701@example.com");
		person.setSelfPwd("123456");
		return person;
	}

	/** The link's sendDate for a mail sent hoursAgo with the token TOKEN, with its Redis key set to used. */
	private String link(int hoursAgo, String used) {
		// The date is formatted as yyyy-MM-dd HH:mm:ss and Base64-encoded like the links; for
		// hoursAgo 48 it lies 48 × 3600000 = 172800000 ms before now.
		String date = B64.getBase64(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L)));
		// Writing the key directly lets a test have a link of any age without sending a mail;
		// "false" marks it unused.
		Redis.getInstance().set("MAIL_VALID_" + ACCOUNT + "_DATE_" + date + "_TOKEN_" + TOKEN, used);
		return date;
	}

	private String reset(String sendDate, String password) throws Exception {
		return reply(BEAN, "loginPwdReset", "uname", ACCOUNT, "sendDate", sendDate, "token", TOKEN, "password", password);
	}

	private String open(String sendDate) throws Exception {
		return result(BEAN, "jumpPwdReset", "account", ACCOUNT, "sendDate", sendDate, "token", TOKEN);
	}

	@Test
	public void forgotPasswordPage() throws Exception {
		assertEquals("jumpForgotPwd", result(BEAN, "jumpForgotPwd"));
	}

	@Test
	public void sendMail() throws Exception {
		person();
		// An address that is not the person's gives result "error" while the action result is
		// still success, and no mail is sent.
		assertEquals("success", result(BEAN, "sendMail", "user", "t701", "mail", "t7@example.com"));
		assertEquals("error", attr("result"));
		assertEquals("success", result(BEAN, "sendMail", "user", "t701", "mail", "t701@example.com"));
		assertEquals("true", attr("result"));
		assertEquals("http://mail.example.com", attr("mail"));
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals("t701@example.com", mails[0].getAllRecipients()[0].toString());
		String body = (String) mails[0].getContent();
		// the request came on the default port: the link names the server's address and no port
		String link = "href='http://" + PersMailAction.getIPAddress() + "/persMailAction!jumpPwdReset.do?account=" + ACCOUNT + "&sendDate=";
		assertTrue(body, body.contains(link));
		// Pulls the Base64 send date and the token out of the link in the body and looks up their
		// Redis key, which must be "false" for a link not yet used.
		String[] dateAndToken = body.replaceAll("(?s).*" + Pattern.quote(link) + "([\\w=-]+)&token=([\\w-]+)'.*", "$1 $2").split(" ");
		assertEquals("false", Redis.getInstance().get("MAIL_VALID_" + ACCOUNT + "_DATE_" + dateAndToken[0] + "_TOKEN_" + dateAndToken[1]));
		// base_mail logs the sent mail for its receiver with ret 1.
		assertEquals(Collections.singletonList("1"), rows("select ret from base_mail where receiver = 't701@example.com'"));
	}

	@Test
	public void resetPage() throws Exception {
		// A one-hour-old unused link opens with timeout "false" and the account and token echoed
		// to the page.
		String sendDate = link(1, "false");
		assertEquals("jumpPwdReset", open(sendDate));
		assertEquals("false", attr("timeout"));
		assertEquals(ACCOUNT, attr("account"));
		assertEquals(TOKEN, attr("token"));
	}

	@Test
	public void resetPassword() throws Exception {
		PersPerson person = person();
		String sendDate = link(1, "false");
		assertEquals("success", reset(sendDate, "654321"));
		assertEquals(Collections.singletonList("654321"), rows("select self_pwd from pers_person where id = ?", person.getId()));
		// A successful reset stores the new password and marks the key "true".
		assertEquals("true", Redis.getInstance().get("MAIL_VALID_" + ACCOUNT + "_DATE_" + sendDate + "_TOKEN_" + TOKEN));
	}

	@Test
	public void resetLinkRefused() throws Exception {
		PersPerson person = person();
		// A 48-hour-old link is flagged as timed out and its reset fails.
		String expired = link(48, "false");
		open(expired);
		assertEquals("true", attr("timeout"));
		assertEquals("fail", reset(expired, "111111"));
		String sendDate = link(1, "false");
		assertEquals("success", reset(sendDate, "222222"));
		// A second reset through the same link fails, and opening that link flags mailValid.
		assertEquals("fail", reset(sendDate, "333333"));
		open(sendDate);
		assertEquals("true", attr("mailValid"));
		// A sendDate with no Redis key flags invalidLink.
		open("bm8=");
		assertEquals("true", attr("invalidLink"));
		// Only the one successful reset changed the password.
		assertEquals(Collections.singletonList("222222"), rows("select self_pwd from pers_person where id = ?", person.getId()));
	}
}
