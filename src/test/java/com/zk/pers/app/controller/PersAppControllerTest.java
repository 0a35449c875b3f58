/*
 * Drives the app's JSON endpoints under /app/v1 through a MockMvc built on the web context, then
 * checks the replies, the database and files on disk. setUp runs before each test and saves a new
 * department with one person in it, a second person in the department with id 2, a superuser, and
 * a plain user limited to the new department. It then flushes, so that the endpoints' queries see
 * these rows. Replies are parsed as JSON and compared with resolved i18n texts, and the
 * class-level transaction rolls everything back after each test.
 */
package com.zk.pers.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.setup.MockMvcBuilders.webAppContextSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.context.WebApplicationContext;

import com.zk.auth.entity.AuthUser;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.pers.app.biz.IPersAppBiz;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.biz.IPersTempPersonBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersTempPerson;
import com.zk.pers.util.PersPersonUtil;

/** The mobile app's jobs through the DispatcherServlet's context (appServlet.xml under the root context); every test rolls back. */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:applicationContext.xml"), @ContextConfiguration("classpath:appServlet.xml") })
@Transactional
public class PersAppControllerTest {

	@Autowired private WebApplicationContext context;
	@Autowired private SessionFactory sessionFactory;
	@Autowired private IPersPersonBiz personBiz;
	@Autowired private IPersAppBiz appBiz;
	@Autowired private IPersTempPersonBiz tempPersonBiz;

	private MockMvc mvc;
	private PersDepartment dept;
	private PersPerson tina;
	private PersPerson tim;

	@Before
	public void setUp() {
		// Built on the full web context before each test, so requests pass through the real
		// controllers and their configuration.
		mvc = webAppContextSetup(context).build();
		Session session = sessionFactory.getCurrentSession();
		dept = new PersDepartment("tApp1", "tApp dept");
		dept.setStatus((short) 0);
		session.save(dept);
		tina = person("7770001", "Tina", dept);
		// The second person goes into the department with id 2, which must already exist in the
		// database. Because of this, the plain user, limited to the new department, cannot see
		// that person.
		tim = person("7770002", "Tim", session.get(PersDepartment.class, 2));
		user("tAppAdmin", true);
		// Only the plain user gets the new department in its department set. This is what makes
		// its search return one person where the superuser's search returns two.
		user("tAppUser", false).getDeptSet().add(dept);
		// Flushed so that endpoint queries running SQL inside the same transaction see these rows.
		session.flush();
	}

	// Every person made here shares the last name tAppTester, which the search tests use as their
	// filter.
	private PersPerson person(String pin, String name, PersDepartment in) {
		PersPerson person = new PersPerson();
		person.setPin(pin);
		person.setName(name);
		person.setLastName("tAppTester");
		person.setDept(in);
		person.setStatus((short) 0);
		person.setPersonType((short) 0);
		person.setCreateTime(new Date());
		person.setChangeTime(new Date());
		sessionFactory.getCurrentSession().save(person);
		return person;
	}

	// Only the username and the superuser flag are set; setUp adds departments to the returned
	// user where it needs them.
	private AuthUser user(String username, boolean superuser) {
		AuthUser user = new AuthUser();
		user.setUsername(username);
		user.setIsSuperuser(superuser);
		sessionFactory.getCurrentSession().save(user);
		return user;
	}

	/** A token as the app holds it: hex of the AES ciphertext of "username_time". */
	private static String token(String username) throws Exception {
		// ECB with PKCS5 padding pads the plaintext to whole 16-byte blocks, so the token's hex
		// length is always a multiple of 32.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key is the UTF-8 bytes of the system.appTokenKey property. AES accepts it only if
		// that comes to 16, 24 or 32 bytes.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PropertiesUtil.getValue("system.appTokenKey").getBytes(StandardCharsets.UTF_8), "AES"));
		// The current time makes each token differ; for example, user u gives the plaintext u_
		// followed by the milliseconds.
		return HexFormat.of().formatHex(cipher.doFinal((username + "_" + System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8)));
	}

	private JSONObject call(String path, String body) throws Exception {
		// servletPath /app leaves /v1/ and the job name as the path the dispatcher maps. Each call
		// must answer 200 with UTF-8 JSON, or the test fails before any parsing.
		return new JSONObject(mvc.perform(post("/app/v1/" + path).servletPath("/app").contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(status().isOk()).andExpect(content().contentType("application/json;charset=UTF-8"))
				.andReturn().getResponse().getContentAsString());
	}

	// Compares against the resolved i18n message rather than a fixed string, so a change of
	// translation does not break the assertion.
	private static void assertReply(String ret, String key, String text, JSONObject reply) throws Exception {
		assertEquals(ret, reply.getString("ret"));
		assertEquals(PageUtil.i18n(text), reply.getString(key));
	}

	// Only the four arguments vary. Pin retain, card length and multi-card support are taken from
	// the current properties, so setParams sees them unchanged.
	private String params(String pinLen, String letter, String increment, String cardHex) {
		return String.format("{\"pinLen\":\"%s\",\"pinSupportLetter\":\"%s\",\"pinSupportIncrement\":\"%s\",\"pinRetain\":\"%s\",\"cardLen\":\"%s\","
				+ "\"cardHex\":\"%s\",\"cardsSupport\":\"%s\"}", pinLen, letter, increment, PropertiesUtil.getValue("pers.pinRetain"),
				PropertiesUtil.getValue("pers.cardLen"), cardHex, PropertiesUtil.getValue("pers.cardsSupport"));
	}

	@Test
	public void noPinWithoutAutoIncrement() throws Exception {
		// An empty JSON object comes back, with no keys at all, when auto-increment is off in the
		// properties.
		assertEquals(0, call("getPersPin", "{}").length());
	}

	@Test
	public void createIsRefusedByTheLicenceAndEditSaves() throws Exception {
		// A request without an id counts as a new person. It is refused with the licence
		// maximum-count message, and nothing is saved.
		assertReply("400", "data", "${common_license_maxCount}", call("editPersPerson", "{\"pin\":\"7770003\",\"name\":\"New\"}"));
		assertNull(personBiz.getPersonByPin("7770003"));
		// behind the licence: what the controller hands on for a new person
		PersPersonBean created = new PersPersonBean();
		created.setPin("7770003");
		created.setName("New");
		created.setDeptCode("tApp1");
		// Calling the business layer directly checks creation past the licence. The department is
		// resolved from its code, and a self password of eight lowercase hex digits is generated.
		appBiz.updatePerson(created);
		assertEquals("tApp1", personBiz.getPersonByPin("7770003").getDept().getCode());
		assertTrue(personBiz.getPersonByPin("7770003").getSelfPwd().matches("[0-9a-f]{8}"));
		// Set on the managed entity before the edit. Afterwards the name has changed but this
		// password remains, so an edit through the app leaves selfPwd as it was.
		tina.setSelfPwd("tSecret1");
		assertReply("OK", "data", "${common_op_succeed}", call("editPersPerson",
				"{\"id\":" + tina.getId() + ",\"pin\":\"7770001\",\"name\":\"Tanya\",\"deptCode\":\"tApp1\",\"cardNo\":\"123456\"}"));
		// The session's own instance is checked, because the edit updated that same object.
		assertEquals(Arrays.asList("Tanya", "tSecret1"), Arrays.asList(tina.getName(), tina.getSelfPwd()));
	}

	@Test
	public void noAccessLevelsWithoutAccessModule() throws Exception {
		// The reply is OK with an empty data list for the pin.
		assertEquals("{\"ret\":\"OK\",\"data\":[]}", call("getAccLevelsByPin", "{\"pin\":\"7770001\"}").toString());
	}

	@Test
	public void departmentTree() throws Exception {
		// The superuser's token sees a tree that includes the new department's code.
		assertTrue(call("getDepts", "{\"token\":\"" + token("tAppAdmin") + "\"}").getJSONArray("data").toString().contains("\"tApp1\""));
	}

	@Test
	public void personDataCounts() throws Exception {
		// At least the two persons from setUp; other rows already in the database can raise the
		// count.
		assertTrue(call("getPersonDataCount", "{}").getJSONObject("data").getInt("personCount") >= 2);
	}

	@Test
	public void searchWithinTheTokenUsersDepartments() throws Exception {
		// With pageSize 1, totalCount still reports both matching persons while the page holds a
		// single row.
		JSONObject page = call("getPersonByPinOrName", "{\"token\":\"" + token("tAppAdmin") + "\",\"filter\":\"tAppTester\",\"pageSize\":\"1\"}")
				.getJSONObject("data");
		assertEquals(2, page.getInt("totalCount"));
		assertEquals(1, page.getJSONArray("rows").length());
		// The plain user's token limits the search to its one department, so only the person saved
		// there is found.
		page = call("getPersonByPinOrName", "{\"token\":\"" + token("tAppUser") + "\",\"filter\":\"tAppTester\"}").getJSONObject("data");
		assertEquals(1, page.getInt("totalCount"));
		assertEquals("7770001", page.getJSONArray("rows").getJSONObject(0).getString("pin"));
		// A token for a username never saved fails, with the failure text under message rather
		// than data.
		assertReply("400", "message", "${common_op_failed}", call("getPersonByPinOrName", "{\"token\":\"" + token("tAppNobody") + "\"}"));
	}

	@Test
	public void personByPin() throws Exception {
		JSONObject data = call("getPersonByPin", "{\"pin\":\"7770001\"}").getJSONObject("data");
		assertEquals("Tina", data.getString("name"));
		assertEquals("tApp1", data.getString("deptCode"));
		// A person without a card gets an empty cardNo, not a missing key.
		assertEquals("", data.getString("cardNo"));
	}

	@Test
	public void deleteByPins() throws Exception {
		// pin takes a comma-separated list, and both persons are deleted in one call.
		assertReply("OK", "data", "${common_op_succeed}", call("delRealById", "{\"pin\":\"7770001,7770002\"}"));
		assertNull(personBiz.getPersonByPin("7770002"));
	}

	@Test
	public void saveParameters() throws Exception {
		// Sending the current values back is accepted with a bare OK and no data.
		String current = params(PropertiesUtil.getValue("pers.pinLen"), PropertiesUtil.getValue("pers.pinSupportLetter"),
				PropertiesUtil.getValue("pers.pinSupportIncrement"), PropertiesUtil.getValue("pers.cardHex"));
		assertEquals("{\"ret\":\"OK\"}", call("setParams", current).toString());
	}

	@Test
	public void readParameters() throws Exception {
		assertEquals(PropertiesUtil.getValue("pers.pinLen"), call("getParams", "{}").getString("pinLen"));
	}

	@Test
	public void registrationPage() throws Exception {
		// The SN parameter ends up in the request attribute sn, and the request is forwarded to
		// the registration JSP rather than answered with JSON.
		mvc.perform(get("/app/v1/adreg").servletPath("/app").param("SN", "DEV1")).andExpect(status().isOk())
				.andExpect(request().attribute("sn", "DEV1")).andExpect(forwardedUrl("/pers/html/registrarPerson.jsp"));
	}

	@Test
	public void registrationIsRefusedByTheLicence() throws Exception {
		// Registration of a new pin is refused by the licence in the same way as creating a
		// person.
		assertReply("400", "data", "${common_license_maxCount}", call("loginRegistrarPersPerson", "{\"pin\":\"7770003\",\"name\":\"A\",\"lastName\":\"B\"}"));
		// behind the licence: the photo is saved and face-cropped (native stand-in), the temporary person kept
		String photoPath = PersPersonUtil.generateImg(Base64.getEncoder().encodeToString(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2 }), "jpg");
		// generateImg returns a web-relative path, possibly followed by a part after ?. That part
		// is cut off before the path is resolved under the servlet context root.
		File photo = new File(context.getServletContext().getRealPath("/" + photoPath.split("\\?")[0]));
		// The crop is written to cropFace, then the pin, then the pin with .jpg, beside the saved
		// photo.
		File crop = new File(photo.getParentFile(), "cropFace/7770003/7770003.jpg");
		try {
			// A return of 0 is taken as success, and the cropped file must then exist.
			assertEquals(0, PersPersonUtil.cropFacePicture(photo.getPath(), crop.getPath()));
			assertTrue(crop.isFile());
			PersTempPerson temp = new PersTempPerson();
			temp.setPin("7770003");
			temp.setPhotoPath(photoPath);
			tempPersonBiz.save(temp);
			assertEquals(photoPath, tempPersonBiz.findUniqueBy("pin", "7770003").getPhotoPath());
		} finally {
			photo.delete();
			crop.delete();
			crop.getParentFile().delete();
		}
	}

	@Test
	public void editErrors() throws Exception {
		// A shared prefix for edits to the second person; each call appends its pin and any
		// remaining fields.
		String edit = "{\"id\":" + tim.getId() + ",\"name\":\"Tim\",";
		// An unknown department code is refused before anything is saved.
		assertReply("400", "data", "${pers_app_deptIsNull}", call("editPersPerson", edit + "\"pin\":\"7770002\",\"deptCode\":\"tNone\"}"));
		// Id -1 matches no person, which gives a different error from an unknown department.
		assertReply("400", "data", "${pers_app_personNull}", call("editPersPerson", "{\"id\":-1,\"pin\":\"7770002\"}"));
		// Pin t7 is refused with the pin error text formatted to include that pin.
		assertEquals(String.format(PageUtil.i18n("${pers_import_pinError}"), "t7"),
				call("editPersPerson", edit + "\"pin\":\"t7\"}").getString("data"));
		// Gives the first person card 123456 and password 4321, so that the next two edits collide
		// with them.
		call("editPersPerson", "{\"id\":" + tina.getId() + ",\"pin\":\"7770001\",\"cardNo\":\"123456\",\"personPwd\":\"4321\"}");
		// The same card number for another person is refused.
		assertReply("400", "data", "${pers_card_note}", call("editPersPerson", edit + "\"pin\":\"7770002\",\"cardNo\":\"123456\"}"));
		// A password already held by another person is refused with the duress-password error.
		assertReply("400", "data", "${pers_person_duressPwdError}", call("editPersPerson", edit + "\"pin\":\"7770002\",\"personPwd\":\"4321\"}"));
		// no error for a pin taken: the person is found by pin, so the holder of that pin is the one updated
		assertReply("OK", "data", "${common_op_succeed}", call("editPersPerson", edit + "\"pin\":\"7770001\"}"));
		// The holder of pin 7770001 now carries the name sent for the second person.
		assertEquals("Tim", tina.getName());
	}

	@Test
	public void lookupAndDeleteErrors() throws Exception {
		// A missing pin and an unknown pin give different messages.
		assertReply("400", "data", "${common_prompt_selectObj}", call("getPersonByPin", "{}"));
		assertReply("400", "data", "${common_op_failed}", call("getPersonByPin", "{\"pin\":\"7779999\"}"));
		// For delRealById, the missing-pin and unknown-pin errors come under message, while a
		// blank pin comes under data.
		assertReply("400", "message", "${common_prompt_selectObj}", call("delRealById", "{}"));
		assertReply("400", "data", "${pers_import_pinNotEmpty}", call("delRealById", "{\"pin\":\" \"}"));
		assertReply("400", "message", "${pers_app_delPers}", call("delRealById", "{\"pin\":\"7779999\"}"));
	}

	@Test
	public void parameterErrors() throws Exception {
		// A pin length of 5, shorter than the seven-digit test pins, is refused.
		assertReply("400", "message", "${pers_param_maxPinLength}", call("setParams", params("5", "false", "false", "0")));
		// Asking for letters and auto-increment together is refused with the change-increment tip.
		assertReply("400", "message", "${pers_param_changePinIncrementTip}", call("setParams", params("9", "true", "true", "0")));
		// Gives a person a card, so that switching the card hex setting is refused next.
		call("editPersPerson", "{\"id\":" + tina.getId() + ",\"pin\":\"7770001\",\"cardNo\":\"123456\"}");
		assertReply("400", "message", "${pers_param_hexChangeWarn}", call("setParams", params("9", "true", "false", "1")));
		// A pin with letters, flushed so the check sees it, makes turning letter support off
		// refused.
		tim.setPin("tApp2");
		sessionFactory.getCurrentSession().flush();
		assertReply("400", "message", "${pers_param_donotChangePin}", call("setParams", params("9", "false", "false", "0")));
	}
}
