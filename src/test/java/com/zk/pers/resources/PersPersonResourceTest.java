/*
 * Calls the person resource bean directly, with mock request and response objects put into its
 * request and response fields before each test. The tests check replies, stored rows and written
 * files. edit() works on the person found by pin, editPersPerson by id or pin. addPerson returns a
 * JSON map of codes. getAll and getGridHeader write JSON into the response and return null. Error
 * tests send one faulty field at a time, so each ret code can be tied to it.
 */
package com.zk.pers.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Base64;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

import com.zk.pers.PersTestSupport;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;

/** /api/pers_person through the resource bean, the request and response set as Jersey injects them. */
public class PersPersonResourceTest extends PersTestSupport {

	@Autowired
	private PersPersonResource resource;

	@Autowired
	private ApplicationContext context;

	private MockHttpServletRequest request = new MockHttpServletRequest();

	private MockHttpServletResponse response = new MockHttpServletResponse();

	private PersDepartment dept;

	@Before
	public void inject() {
		// The resource reads the servlet objects from these fields, so a bean taken from the
		// context has none until they are set here.
		ReflectionTestUtils.setField(resource, "request", request);
		ReflectionTestUtils.setField(resource, "response", response);
		// Department tR1, which most bodies name through dept_code or deptId.
		dept = dept("tR1", null, 1);
	}

	/**
	 * Shared with the other resource tests through a static import. Every single quote becomes a
	 * double quote, so values may not contain apostrophes.
	 */
	static JSONObject json(String text) throws JSONException {
		return new JSONObject(text.replace('\'', '"'));
	}

	private String ret(String reply) throws JSONException {
		return json(reply).getString("ret");
	}

	@Test
	public void addIsAStub() throws Exception {
		// add replies with an empty string.
		assertEquals("", resource.add(json("{'pin':'t9100'}")));
	}

	@Test
	public void editSavesTheFieldsOnThePersonOfThePin() throws Exception {
		PersPerson person = person("t9101", dept("tR1b", null, 2));
		// The person starts in tR1b and moves to tR1. Lowercase gender m is stored as M, and the
		// non-ASCII name produces the name_pell value checked below.
		JSONObject reply = resource.edit(json("{'pin':'t9101','dept_code':'tR1','name':'\u5f20\u4e09','gender':'m','mobilePhone':'13800138000'}"));
		assertEquals("0", reply.getString("ret"));
		assertEquals(person.getId(), Integer.valueOf(reply.getInt("id")));
		assertEquals(Arrays.asList("zhangsan,zs/M/13800138000/tR1"), rows("select p.name_pell, p.gender, p.mobile_phone, d.code"
				+ " from pers_person p join pers_department d on d.id = p.dept_id where p.pin = 't9101'"));
		// without a department code the person keeps its department
		assertEquals("0", resource.edit(json("{'pin':'t9101','name':'tKept'}")).getString("ret"));
		assertEquals(Arrays.asList("tKept/tR1"), rows("select p.name, d.code from pers_person p join pers_department d on d.id = p.dept_id where p.pin = 't9101'"));
	}

	@Test
	public void editAPersonAddedWithoutAPhone() throws Exception {
		// addPerson without a phone replies with codes 1 and 4; a later edit of that person with a
		// birthday still succeeds.
		assertEquals("{\"1\":\"1\",\"4\":\"4\"}", resource.addPerson(json("{'pin':'t9103','name':'tBob','gender':'M','dept_code':'tR1'}")));
		JSONObject reply = resource.edit(json("{'pin':'t9103','dept_code':'tR1','birthday':'1990-01-02'}"));
		assertEquals("0", reply.getString("ret"));
		assertEquals(Arrays.asList("1990-01-02/tR1"), rows("select to_char(p.birthday, 'YYYY-MM-DD'), d.code"
				+ " from pers_person p join pers_department d on d.id = p.dept_id where p.pin = 't9103'"));
		// editPersPerson takes the id from the edit reply, a lowercase gender stored as F, and an
		// empty phone.
		String again = "{'id':" + reply.getInt("id") + ",'pin':'t9103','deptId':'" + dept.getId() + "','gender':'f','mobilePhone':'',";
		assertEquals("0", ret(resource.editPersPerson(json(again + "'name':'tBobby'}"))));
		assertEquals(Arrays.asList("tBobby/F"), rows("select name, gender from pers_person where pin = 't9103'"));
	}

	@Test
	public void aRefusedEditLeavesThePersonAsItWas() throws Exception {
		person("t9104", dept);
		// personType 1 gives -86 and a bad email gives -84. The row afterwards shows neither call
		// wrote the new name.
		assertEquals("-86", resource.edit(json("{'pin':'t9104','name':'tChanged','personType':'1'}")).getString("ret"));
		assertEquals("-84", resource.edit(json("{'pin':'t9104','name':'tChanged2','email':'bad'}")).getString("ret"));
		assertEquals(Arrays.asList("tNamet9104/0/null"), rows("select name, person_type, email from pers_person where pin = 't9104'"));
	}

	@Test
	public void delRealByIdByPin() throws Exception {
		person("t9102", dept);
		// Here ret is a boolean, not a code string.
		assertTrue(resource.delRealById(json("{'pin':'t9102'}")).getBoolean("ret"));
		assertEquals(Arrays.asList("0"), rows("select count(*) from pers_person where pin = 't9102'"));
	}

	@Test
	public void recoverAndDismissAreStubs() throws Exception {
		assertNull(resource.updateToRecoverNormal(json("{'ids':'1'}")));
		assertNull(resource.doDimissionById(json("{'ids':'1'}")));
	}

	@Test
	public void getAllWritesTheGridPage() throws Exception {
		person("t9111", dept);
		person("t9112", dept);
		// The pin filter t911 matches both persons; page size 1 puts only t9112 on the page while
		// total stays 2.
		request.addParameter("pin", "t911");
		request.addParameter("pager.pageSize", "1");
		assertNull(resource.getAll());
		JSONObject page = json(response.getContentAsString());
		assertEquals(2, page.getInt("total"));
		assertEquals("t9112", page.getJSONArray("rows").getJSONObject(0).getString("pin"));
		// the next request's resource (Jersey takes one from the context per request) keeps no filter of this one
		person("u9113", dept);
		PersPersonResource next = context.getBean(PersPersonResource.class);
		MockHttpServletResponse nextResponse = new MockHttpServletResponse();
		ReflectionTestUtils.setField(next, "request", new MockHttpServletRequest());
		ReflectionTestUtils.setField(next, "response", nextResponse);
		next.getAll();
		assertTrue(json(nextResponse.getContentAsString()).getInt("total") >= 3);
	}

	@Test
	public void addPersonWithCard() throws Exception {
		// The card number creates a card of type 0 and state 1, and the reply holds code 1 alone.
		String reply = resource.addPerson(json("{'pin':'t9121','name':'tReg','gender':'F','mobilePhone':'5550001',"
				+ "'personPwd':'1','cardNo':'t9121c','dept_code':'tR1'}"));
		assertEquals("{\"1\":\"1\"}", reply);
		assertEquals(Arrays.asList("tReg/F/tR1/t9121c/0/1"), rows("select p.name, p.gender, d.code, c.card_no, c.card_type, c.card_state"
				+ " from pers_person p join pers_department d on d.id = p.dept_id join pers_card c on c.person_id = p.id where p.pin = 't9121'"));
	}

	@Test
	public void getGridHeaderOfAStrutsGrid() throws Exception {
		// An attribute shown in the table at column 14; the header maps attrMap.attrValue14 to its
		// name.
		PersAttribute shown = new PersAttribute("tShown", "text", null, null, 9, 1, (short) 0, 14);
		shown.setShowTable(true);
		session().save(shown);
		request.addParameter("packageName", "pers");
		request.addParameter("actionName", "persPersonAction");
		assertNull(resource.getGridHeader());
		JSONObject header = json(response.getContentAsString());
		assertEquals("First name", header.getString("name"));
		assertEquals("tShown", header.getString("attrMap.attrValue14"));
	}

	@Test
	public void batchPersPersonChangeType() throws Exception {
		PersPerson first = person("t9131", dept);
		PersPerson second = person("t9132", dept);
		// The reply is literal text with single quotes; both persons get type 2.
		assertEquals("{'ret':'0'}", resource.batchPersPersonChangeType(json("{'ids':'" + first.getId() + "," + second.getId() + "','personType':'2'}")));
		assertEquals(Arrays.asList("2", "2"), rows("select person_type from pers_person where pin in ('t9131', 't9132')"));
	}

	@Test
	public void editPersPersonCreates() throws Exception {
		// With no id, editPersPerson creates the person and returns its new id. The birthday is
		// compared after a cast to date.
		JSONObject reply = json(resource.editPersPerson(json("{'pin':'t9141','name':'tNew','status':0,'selfPwd':'123456',"
				+ "'birthday':'1990-02-03','deptId':'" + dept.getId() + "'}")));
		assertEquals("0", reply.getString("ret"));
		assertEquals(Arrays.asList(reply.getString("id") + "/tNew/0/tR1/1990-02-03"), rows("select p.id, p.name, p.status, d.code, cast(p.birthday as date)"
				+ " from pers_person p join pers_department d on d.id = p.dept_id where p.pin = 't9141'"));
	}

	@Test
	public void batchImportPerson() throws Exception {
		person("t9152", dept);
		// t9152 already exists and fails with -72. t9151 is created, and both success and fail are
		// keyed by pin.
		JSONObject reply = json(resource.batchImportPerson(json("{'data':[{'pin':'t9151','name':'tA'},{'pin':'t9152','name':'tB'}]}")));
		assertEquals("0", reply.getString("ret"));
		assertEquals(rows("select id from pers_person where pin = 't9151'").get(0), reply.getJSONObject("success").getString("t9151"));
		assertEquals("-72", reply.getJSONObject("fail").getString("t9152"));
	}

	@Test
	public void updatPersonPicWritesThePhoto() throws Exception {
		person("t9161", dept);
		// outside the war (as in the tests: test-classes holds the same package first) pers/photo beside the class
		File folder = new File(PersPersonResource.class.getResource("").getPath(), "pers/photo");
		folder.mkdirs();
		// The Base64 text of "GIF89a"; the file written must contain those bytes again.
		String image = Base64.getEncoder().encodeToString("GIF89a".getBytes());
		try {
			String reply = resource.updatPersonPic(json("{'personPin':'t9161','imgName':'a','imgType':'gif','imgStr':'" + image + "'}"));
			assertEquals("0", ret(reply));
			assertEquals("GIF89a", new String(java.nio.file.Files.readAllBytes(new File(folder, "t9161.gif").toPath())));
			assertEquals(Arrays.asList("pers/photo/t9161.gif"), rows("select photo_path from pers_person where pin = 't9161'"));
			// an image type only
			assertEquals("-192", ret(resource.updatPersonPic(json("{'personPin':'t9161','imgName':'a','imgType':'txt','imgStr':'" + image + "'}"))));
			assertFalse(new File(folder, "t9161.txt").exists());
		} finally {
			new File(folder, "t9161.gif").delete();
			new File(folder, "t9161.txt").delete();
			folder.delete();
			folder.getParentFile().delete();
		}
	}

	@Test
	public void editErrorCodes() throws Exception {
		// The gender X is set on the saved person, not sent in the body, and gives -74.
		person("t9171", dept).setGender("X");
		assertEquals("-74", resource.edit(json("{'pin':'t9171','dept_code':'tR1'}")).getString("ret"));
		// February 30 is not a date and gives -75; a non-numeric phone gives -79.
		assertEquals("-75", resource.edit(json("{'pin':'t9171','dept_code':'tR1','birthday':'1990-02-30'}")).getString("ret"));
		assertEquals("-79", resource.edit(json("{'pin':'t9171','gender':'F','mobilePhone':'abc'}")).getString("ret"));
		// An unknown pin gives -87 and a missing pin -71.
		assertEquals("-87", resource.edit(json("{'pin':'tNobody','dept_code':'tR1'}")).getString("ret"));
		assertEquals("-71", resource.edit(json("{'name':'tNoPin'}")).getString("ret"));
	}

	@Test
	public void editPersPersonErrorCodes() throws Exception {
		Integer id = person("t9181", dept).getId();
		String same = "{'id':" + id + ",'pin':'t9181',";
		assertEquals("-71", ret(resource.editPersPerson(json("{'name':'tNoPin'}"))));
		// An existing pin without an id gives -72. An id paired with a different pin gives -73.
		assertEquals("-72", ret(resource.editPersPerson(json("{'pin':'t9181'}"))));
		assertEquals("-73", ret(resource.editPersPerson(json("{'id':" + id + ",'pin':'t9182'}"))));
		assertEquals("-74", ret(resource.editPersPerson(json(same + "'gender':'x'}"))));
		assertEquals("-75", ret(resource.editPersPerson(json(same + "'birthday':'1990-13-01'}"))));
		assertEquals("-79", ret(resource.editPersPerson(json(same + "'gender':'m','mobilePhone':'abc'}"))));
		// A bad phone gives -79 for a new pin too.
		assertEquals("-79", ret(resource.editPersPerson(json("{'pin':'t9185','mobilePhone':'abc'}"))));
		assertEquals("-84", ret(resource.editPersPerson(json(same + "'email':'bad'}"))));
		assertEquals("-86", ret(resource.editPersPerson(json(same + "'personType':5}"))));
		// An unknown id gives -87, and a non-numeric deptId gives -89.
		assertEquals("-87", ret(resource.editPersPerson(json("{'id':999999999,'pin':'t9183'}"))));
		assertEquals("-89", ret(resource.editPersPerson(json("{'pin':'t9184','deptId':'x'}"))));
	}

	@Test
	public void otherErrorCodes() throws Exception {
		Integer id = person("t9191", dept).getId();
		// An unknown id gives -110, a non-numeric entry in the list -111, and no ids -112.
		assertEquals("{'ret':'-110'}", resource.batchPersPersonChangeType(json("{'ids':'999999999','personType':'2'}")));
		assertEquals("{'ret':'-111'}", resource.batchPersPersonChangeType(json("{'ids':'" + id + ",x','personType':'2'}")));
		assertEquals("{'ret':'-112'}", resource.batchPersPersonChangeType(json("{'personType':'2'}")));
		// data that is not an array gives -130.
		assertEquals("-130", ret(resource.batchImportPerson(json("{'data':'x'}"))));
		// An unknown pin gives -190, a missing imgName -194, and a missing imgStr -195.
		assertEquals("-190", ret(resource.updatPersonPic(json("{'personPin':'tNobody','imgName':'a','imgStr':'R0lG'}"))));
		assertEquals("-194", ret(resource.updatPersonPic(json("{'personPin':'t9191','imgStr':'R0lG'}"))));
		assertEquals("-195", ret(resource.updatPersonPic(json("{'personPin':'t9191','imgName':'a'}"))));
		// Each addPerson reply here carries code 1 next to its error code: -2 for an empty body,
		// -3 without pin, -4 for an existing pin, -5 for a new pin with no other fields, -1 for a
		// non-numeric deptId.
		assertEquals("{\"1\":\"1\",\"-2\":\"-2\"}", resource.addPerson(json("{}")));
		assertEquals("{\"1\":\"1\",\"-3\":\"-3\"}", resource.addPerson(json("{'name':'tNoPin'}")));
		assertEquals("{\"1\":\"1\",\"-4\":\"-4\"}", resource.addPerson(json("{'pin':'t9191'}")));
		assertEquals("{\"1\":\"1\",\"-5\":\"-5\"}", resource.addPerson(json("{'pin':'t9192'}")));
		assertEquals("{\"1\":\"1\",\"-1\":\"-1\"}", resource.addPerson(json("{'pin':'t9193','deptId':'x'}")));
	}
}
