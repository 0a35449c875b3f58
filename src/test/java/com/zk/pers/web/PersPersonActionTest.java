/*
 * Exercises the person action against a web root in a temporary folder, so uploaded and deleted
 * photo files can be checked on disk. setUp points the mock servlet context and the webapp.root
 * system property at that folder, keeping the old property for restoreRoot, and saves department
 * t5D1 with anna in it and bob in a child department t5D2. The tests list and filter persons, open
 * and save the person form, delete, check pins, device passwords and certificate numbers for
 * uniqueness, upload photos, change department and position, read statistics, edit a person's own
 * profile, print cards and check pin parameters against the stored persons.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import org.codehaus.jettison.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockServletContext;

import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersAttributeExt;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersPosition;

/** persPersonAction and its parameter checks on persons (its exports: PersPersonExportTest). */
public class PersPersonActionTest extends PersActionTestSupport {

	private static final String BEAN = "persPersonAction";

	/**
	 * TemporaryFolder creates a fresh folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder webRoot = new TemporaryFolder();

	@Autowired
	private IPersPersonBiz personBiz;

	private String oldRoot;

	private PersDepartment dept;

	private PersPerson anna;

	private PersPerson bob;

	/** A web root in a temporary folder (also as webapp.root); persons t5501 (female) and t5502 (male, in a child department). */
	@Before
	public void setUp() {
		servletContext = new MockServletContext("file:" + webRoot.getRoot().getAbsolutePath());
		// setProperty returns the previous value, null if the property was unset, which decides
		// whether restoreRoot clears or restores it; the trailing separator lets paths be appended
		// directly.
		oldRoot = System.setProperty("webapp.root", webRoot.getRoot().getAbsolutePath() + File.separator);
		dept = dept("t5D1", null, 1);
		anna = person("t5501", dept);
		anna.setGender("F");
		// t5D2 has t5D1 as parent, so listing by t5D1 also returns bob.
		bob = person("t5502", dept("t5D2", dept, 1));
		bob.setGender("M");
	}

	@After
	public void restoreRoot() {
		if (oldRoot == null) {
			System.clearProperty("webapp.root");
		} else {
			System.setProperty("webapp.root", oldRoot);
		}
	}

	/**
	 * Builds the id parameter for a person or a department; anything that is not a PersPerson is
	 * cast to PersDepartment.
	 */
	private static String id(Object entity) {
		return String.valueOf(entity instanceof PersPerson ? ((PersPerson) entity).getId() : ((PersDepartment) entity).getId());
	}

	private File image(String name) throws Exception {
		File file = new File(webRoot.getRoot(), name);
		file.getParentFile().mkdirs();
		// Writes a 60×80 RGB JPEG at the given path under the web root, its folders created first.
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	@Test
	public void list() throws Exception {
		card(anna, "55011", 0, 1);
		// A grid-shown attribute whose value for anna lives in attrValue14, read back as the
		// attrMap.attrValue14 column.
		PersAttribute shown = new PersAttribute("tShown", "text", null, null, 9, 1, (short) 0, 14);
		shown.setShowTable(true);
		session().save(shown);
		PersAttributeExt ext = new PersAttributeExt();
		ext.setPerson(anna);
		ext.setAttrValue14("tValue");
		session().save(ext);
		// With bob's gender cleared the grid shows "----"; sorted by pin he is the second row.
		bob.setGender(null);
		flushAndClear();
		JSONObject grid = json(BEAN, "getAll", "deptId", id(dept), "pager.orderBy", "pin");
		assertEquals("----", grid.getJSONArray("rows").getJSONObject(1).getString("gender"));
		assertEquals(2, grid.getInt("total"));
		JSONObject row = grid.getJSONArray("rows").getJSONObject(0);
		assertEquals(Arrays.asList("t5501", "t5D1 dept", "Female", "55011", "tValue"), Arrays.asList(row.getString("pin"),
				row.getString("dept.name"), row.getString("gender"), row.getString("cardNo"), row.getString("attrMap.attrValue14")));
		// bioTemplateCount holds markup with a fingerprint icon rather than a plain number.
		assertTrue(row.getString("bioTemplateCount").contains("ico_fingerprint.png"));
		// Filtering by the pin prefix t550 together with bob's department gives one row.
		assertEquals(1, json(BEAN, "getAll", "user.pin", "t550", "user.dept.id", id(bob.getDept())).getInt("total"));
	}

	@Test
	public void openForm() throws Exception {
		flushAndClear();
		// getById fills tempPerson and the department data for the form's department picker.
		assertEquals("editPage", result(BEAN, "getById", "id", id(anna)));
		assertEquals("t5501", ((PersPerson) attr("tempPerson")).getPin());
		assertEquals(dept.getId() + "^t5D1 dept^", attr("deptCallData"));
		assertEquals(rows("select count(*) from pers_attribute").get(0), String.valueOf(((java.util.Map<?, ?>) attr("attrs")).size()));
		// getAllField opens a new-person form preset with the department and card number; the
		// default self password is 123456 and formId is "person".
		assertEquals("editPage", result(BEAN, "getAllField", "persAddDeptId", id(dept), "cardNo", "777"));
		assertEquals(Arrays.asList("123456", "t5D1", "777", "person"), Arrays.asList(((PersPerson) attr("tempPerson")).getSelfPwd(),
				((PersPerson) attr("tempPerson")).getDept().getCode(), attr("cardNo"), attr("formId")));
	}

	@Test
	public void save() throws Exception {
		// A new person through the action is refused with ret 500 and no row is written.
		JSONObject refused = json(BEAN, "edit", "user.pin", "t5503", "user.name", "tNew", "user.dept.id", id(dept));
		assertEquals(Arrays.asList("500", "The maximum number allowed by the licence has been reached."),
				Arrays.asList(refused.getString("ret"), refused.getString("msg")));
		assertEquals("0", rows("select count(*) from pers_person where pin = 't5503'").get(0));
		// behind the licence: creation through the biz
		PersPerson created = new PersPerson();
		created.setPin("t5503");
		created.setDept(dept);
		// editPerson with empty maps creates the person, stored with status 0.
		personBiz.editPerson(created, new HashMap<String, Object>(), new HashMap<String, String>());
		assertEquals("1", rows("select count(*) from pers_person where pin = 't5503' and status = 0").get(0));
		flushAndClear();
		// editing an existing person with a photo: no licence check
		assertEquals("ok", json(BEAN, "edit", "user.id", id(anna), "user.pin", "t5501", "user.name", "tAnna", "user.dept.id", id(dept),
				"user.gender", "F", "user.birthday", "1990-05-17", "map['a1']", "1", "certificate.certType", "2", "certificate.certNumber",
				"t5C1", "cardNo", "055011", "supplyCards", "55012", "personPhoto", image("upload/face.jpg"), "personPhotoFileName",
				"face.jpg").getString("ret"));
		// The photo path is pers/photo/<digits>.jpg with a ?t=<digits> suffix; the file exists at
		// the path without the suffix, and a cropped copy lands under cropFace/<pin>/<pin>.jpg.
		String path = rows("select photo_path from pers_person where id = ?", anna.getId()).get(0);
		assertTrue(path, path.matches("pers/photo/\\d+\\.jpg\\?t=\\d+"));
		assertTrue(new File(webRoot.getRoot(), path.split("\\?")[0]).isFile());
		assertTrue(new File(webRoot.getRoot(), "pers/photo/cropFace/t5501/t5501.jpg").isFile());
		// The birthday 1990-05-17 is stored as a timestamp at midnight; the certificate row is
		// found through person_id.
		assertEquals(Collections.singletonList("tAnna/1990-05-17 00:00:00.0/2/t5C1"), rows("select p.name, p.birthday, c.cert_type, c.cert_number"
				+ " from pers_person p join pers_certificate c on c.person_id = p.id where p.id = ?", anna.getId()));
		// Card number 055011 is stored as 55011 with type 0, and supplyCards adds 55012 with type
		// 1; both have state 1.
		assertEquals(Arrays.asList("55011/0/1", "55012/1/1"), rows("select card_no, card_type, card_state from pers_card where person_id = ? order by card_no", anna.getId()));
		// Posting map['a1'] as 1 stores the label "Staff on probation" in attr_value1 rather than
		// the number.
		assertEquals("Staff on probation", rows("select attr_value1 from pers_attributeext where person_id = ?", anna.getId()).get(0));
	}

	@Test
	public void delete() throws Exception {
		// The stored path with its ?t= suffix names the file written just below, so delReal has a
		// photo to remove.
		anna.setPhotoPath("pers/photo/t5501.jpg?t=1");
		File photo = image("pers/photo/t5501.jpg");
		File crop = image("pers/photo/cropFace/t5501/t5501.jpg");
		card(anna, "55011", 0, 6);
		flushAndClear();
		assertEquals("ok", json(BEAN, "delReal", "ids", id(anna)).getString("ret"));
		assertEquals(Arrays.asList("0", "0"), rows("select count(*) from pers_person where pin = 't5501' union all"
				+ " select count(*) from pers_card where card_no = '55011'"));
		// Both the photo and the person's crop folder are gone after the delete.
		assertFalse(photo.exists() || crop.getParentFile().exists());
	}

	@Test
	public void pinFree() throws Exception {
		// isExist answers "true" for a free pin; the second call posts anna's pin as user.pin
		// together with pin T5501 and still gets "true".
		assertEquals("true", reply(BEAN, "isExist", "user.pin", "t5509"));
		assertEquals("true", reply(BEAN, "isExist", "user.pin", "t5501", "pin", "T5501"));
	}

	@Test
	public void devicePasswordFree() throws Exception {
		anna.setPersonPwd("5501");
		flushAndClear();
		// checkPwd answers "false" when another person already uses the device password, "true"
		// for its owner or an unused password.
		assertEquals("false", reply(BEAN, "checkPwd", "personId", id(bob), "user.personPwd", "5501"));
		assertEquals("true", reply(BEAN, "checkPwd", "personId", id(anna), "user.personPwd", "5501"));
		assertEquals("true", reply(BEAN, "checkPwd", "user.personPwd", "5599"));
	}

	@Test
	public void certificateFree() throws Exception {
		// A certificate number no one holds is reported free.
		assertEquals("true", reply(BEAN, "checkCertNumber", "certNumber", "t5C9", "pin", "t5501", "certType", "2"));
	}

	@Test
	public void nationalityAndDecoding() throws Exception {
		assertEquals("Germany", json(BEAN, "getCountry", "countryCode", "DE").getString("msg"));
		// pageTranscoding URL-decodes the name: %C3%A9 becomes é and %20 a space.
		assertEquals("José M", json(BEAN, "pageTranscoding", "transcodingName", "Jos%C3%A9%20M").getString("msg"));
	}

	@Test
	public void mailConfigured() throws Exception { // the mail settings are empty
		assertEquals("", reply(BEAN, "checkMailParam"));
	}

	@Test
	public void statistics() throws Exception {
		// After a crop image is written, biophotoCount must be at least 1.
		image("pers/photo/cropFace/t5501/t5501.jpg");
		card(anna, "55011", 0, 1);
		flushAndClear();
		assertEquals("opDataCountPage", result(BEAN, "dataCount"));
		JSONObject counts = (JSONObject) attr("countJson");
		// Expected counts come from SQL over person_type 0 (all persons, female persons, their
		// cards), in the same order as the JSON keys compared.
		List<String> expected = rows("select count(*) from pers_person where person_type = 0 union all select count(*) from pers_person"
				+ " where person_type = 0 and gender = 'F' union all select count(*) from pers_card c join pers_person p on p.id = c.person_id"
				+ " where p.person_type = 0");
		assertEquals(expected, Arrays.asList(counts.getString("personCount"), counts.getString("feMaleCount"), counts.getString("cardCount")));
		assertTrue(counts.getInt("biophotoCount") >= 1);
	}

	@Test
	public void uploadPhotos() throws Exception {
		flushAndClear();
		File[] photos = { image("upload/t5502.jpg") };
		// savePersonPhotos matches each upload to a person by its file name: t5502.jpg goes to
		// bob, while t5599 matches no person and gives ret 400.
		assertEquals("ok", json(BEAN, "savePersonPhotos", "personPhotos", photos, "personPhotoFileName", "t5502.jpg").getString("ret"));
		assertTrue(rows("select photo_path from pers_person where id = ?", bob.getId()).get(0).startsWith("pers/photo/t5502.jpg?t="));
		assertTrue(new File(webRoot.getRoot(), "pers/photo/cropFace/t5502/t5502.jpg").isFile());
		assertEquals("400", json(BEAN, "savePersonPhotos", "personPhotos", photos, "personPhotoFileName", "t5599.jpg").getString("ret"));
	}

	@Test
	public void changeDepartment() throws Exception {
		flushAndClear();
		String ids = id(anna) + "," + id(bob);
		// changePersonTransmitIds lists the selected pins joined with ";".
		assertEquals("personChangePage", result(BEAN, "changePersonTransmitIds", "ids", ids));
		assertEquals("t5501;t5502", attr("selectedPerson"));
		// Both persons move to t5D2, and one change record is written for each.
		assertEquals("ok", json(BEAN, "batchPersonChange", "ids", ids, "user.dept.id", id(bob.getDept()), "changeReason", "tMove", "flag", "1")
				.getString("ret"));
		assertEquals(Arrays.asList("t5D2", "t5D2"), rows("select d.code from pers_person p join pers_department d on d.id = p.dept_id"
				+ " where p.pin like 't550%' order by p.pin"));
		assertEquals("2", rows("select count(*) from pers_personchange where person_id in (?, ?)", anna.getId(), bob.getId()).get(0));
	}

	@Test
	public void changePosition() throws Exception {
		PersPosition position = new PersPosition();
		position.setCode("t5P1");
		position.setName("tPosition");
		session().save(position);
		flushAndClear();
		assertEquals("positionChangePage", result(BEAN, "changePositionTransmitIds", "ids", id(anna)));
		// batchPositionChange sets position_id of each listed person.
		assertEquals("ok", json(BEAN, "batchPositionChange", "ids", id(anna), "user.position.id", String.valueOf(position.getId()),
				"changeReason", "tUp").getString("ret"));
		assertEquals(String.valueOf(position.getId()), rows("select position_id from pers_person where id = ?", anna.getId()).get(0));
	}

	@Test
	public void holdersOfValidCards() throws Exception {
		card(anna, "55011", 0, 1);
		card(bob, "55021", 0, 6);
		flushAndClear();
		// personIds is separated by ", "; anna, whose card was saved with state 1, is listed, bob,
		// whose card has state 6, is not.
		String ids = json(BEAN, "getIssuePers").getJSONObject("data").getString("personIds");
		assertTrue(ids, Arrays.asList(ids.split(", ")).contains(id(anna)) && !Arrays.asList(ids.split(", ")).contains(id(bob)));
		// A department with no levels gives data "{}".
		assertEquals("{}", json(BEAN, "getPersonLevelByDeptId", "deptId", id(dept)).getString("data"));
	}

	@Test
	public void ownProfile() throws Exception {
		anna.setEmail("t5501@example.com");
		anna.setIsSendMail(true);
		flushAndClear();
		// getAuthPersonById opens the own-profile page with the stored email.
		assertEquals("editAuthPerson", result(BEAN, "getAuthPersonById", "id", id(anna)));
		assertEquals("t5501@example.com", ((PersPerson) attr("tempPerson")).getEmail());
		assertEquals("ok", json(BEAN, "editAuthPerson", "user.id", id(anna), "user.name", "tAnnie", "user.email", "", "user.mobilePhone",
				"555", "user.selfPwd", "654321").getString("ret"));
		// The posted empty email is stored empty and is_send_mail, true before, becomes false.
		assertEquals(Collections.singletonList("tAnnie//555/654321/false"),
				rows("select name, email, mobile_phone, self_pwd, is_send_mail from pers_person where id = ?", anna.getId()));
	}

	@Test
	public void cardPrinting() throws Exception { // behind the licence filter (Struts refuses them: cardPrint/printcard)
		flushAndClear();
		assertEquals("cardPrinting", result(BEAN, "getByIds", "ids", id(anna) + "," + id(bob)));
		assertEquals(2, ((List<?>) attr("personList")).size());
		// anna is reloaded through the biz and given a create time before the card-print call.
		anna = personBiz.get(anna.getId());
		anna.setCreateTime(new java.util.Date());
		JSONObject person = new JSONObject(reply(BEAN, "getCardPrint", "personId", id(anna))).getJSONObject("person");
		// The printed name joins the stored name and last name with a space.
		assertEquals(Arrays.asList("tNamet5501 tLast", "t5501", "F", "t5D1 dept"), Arrays.asList(person.getString("name"),
				person.getString("pin"), person.getString("gender"), person.getString("department")));
	}

	@Test
	public void parameterChecks() throws Exception { // persons with letters in their pins exist: t5501
		flushAndClear();
		// Pin t5501 contains letters, so turning pinSupportLetter off is refused with 500 while
		// leaving it on is accepted.
		assertEquals("ok", json(BEAN, "checkPinLetters", "pinSupportLetter", "true").getString("ret"));
		assertEquals("500", json(BEAN, "checkPinLetters", "pinSupportLetter", "false").getString("ret"));
		assertEquals("500", json(BEAN, "checkPinIncrement", "pinSupportIncrement", "true").getString("ret"));
		// Five-character pins such as t5501 exist, so a maximum length of 4 answers "false" and 20
		// answers "true".
		assertEquals("false", reply(BEAN, "checkMaxPinLenth", "pinLen", "4"));
		assertEquals("true", reply(BEAN, "checkMaxPinLenth", "pinLen", "20"));
		assertEquals("ok", json(BEAN, "checkPinLenWithDev", "pinLen", "12").getString("ret"));
	}

	@Test
	public void errorPaths() throws Exception {
		// pin taken
		assertEquals("false", reply(BEAN, "isExist", "user.pin", "t5501"));
		// the pin of a leaver counts as taken with pers.pinRetain=true, unless the leaver is being reinstated
		PersLeavePerson leaver = new PersLeavePerson();
		// The leave record borrows the id of a person saved for that purpose, as the leave-person
		// tests do.
		leaver.setId(person("t5509x", dept).getId());
		leaver.setPin("t5509");
		leaver.setDeptId(dept.getId());
		session().save(leaver);
		flushAndClear();
		assertEquals("false", reply(BEAN, "isExist", "user.pin", "t5509"));
		// Posting that record's id as leavePersonId makes its pin count as free again.
		assertEquals("true", reply(BEAN, "isExist", "user.pin", "t5509", "leavePersonId", String.valueOf(leaver.getId())));
		// certificate number taken by another person
		PersCertificate certificate = new PersCertificate();
		certificate.setPerson(personBiz.get(anna.getId()));
		certificate.setCertType("2");
		certificate.setCertNumber("t5C1");
		session().save(certificate);
		flushAndClear();
		// Certificate t5C1 of type 2 belongs to anna, so checking it for t5502 answers "false".
		assertEquals("false", reply(BEAN, "checkCertNumber", "certNumber", "t5C1", "pin", "t5502", "certType", "2"));
	}
}
