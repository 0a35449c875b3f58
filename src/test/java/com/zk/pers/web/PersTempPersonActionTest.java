/*
 * Exercises persTempPersonAction on temporary persons: listing, the form, approving one or several
 * through check, saving with and without a photo, deleting, and the refusal when a PIN is already
 * taken. The tempPerson helper saves each record with a fixed name, last name and device serial
 * t4SN. Approval is checked in the database: a person row appears and the temporary row goes. When
 * several are approved at once, a hook swapped into the person business object records the devSn
 * each person is edited with.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

import com.zk.pers.bean.PersModuleMenu;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersTempPerson;
import com.zk.pers.innerinvoke.PersPersonInnerInvoke;

/** persTempPersonAction. */
public class PersTempPersonActionTest extends PersActionTestSupport {

	private static final String BEAN = "persTempPersonAction";

	@Autowired
	private IPersPersonBiz personBiz;

	@Rule
	public TemporaryFolder webRoot = new TemporaryFolder();

	/**
	 * Saves with the fixed name tTemp, last name tLast and device serial t4SN, without flushing.
	 */
	private PersTempPerson tempPerson(String pin) {
		PersTempPerson tempPerson = new PersTempPerson();
		tempPerson.setPin(pin);
		tempPerson.setName("tTemp");
		tempPerson.setLastName("tLast");
		tempPerson.setSn("t4SN");
		session().save(tempPerson);
		return tempPerson;
	}

	@Test
	public void list() throws Exception {
		tempPerson("t4601");
		JSONObject grid = json(BEAN, "getAll", "entity.pin", "t4601");
		assertEquals(1, grid.getInt("total"));
		assertEquals("t4SN", grid.getJSONArray("rows").getJSONObject(0).getString("sn"));
	}

	@Test
	public void openForm() throws Exception {
		assertEquals("editPage", result(BEAN, "getById"));
		PersTempPerson tempPerson = tempPerson("t4601");
		assertEquals("editPage", result(BEAN, "getById", "id", String.valueOf(tempPerson.getId())));
		assertEquals("t4601", ((PersTempPersonAction) action).getEntity().getPin());
	}

	@Test
	public void approve() throws Exception {
		PersTempPerson tempPerson = tempPerson("t4601");
		flushAndClear();
		// check approves the listed ids, creating a person and deleting the temporary row.
		assertEquals("ok", json(BEAN, "check", "ids", String.valueOf(tempPerson.getId())).getString("ret"));
		String row = rows("select p.name, p.last_name, d.code, p.status, p.self_pwd"
				+ " from pers_person p join pers_department d on d.id = p.dept_id where p.pin = 't4601'").get(0);
		// With the columns joined by "/", the name and last name carry over, the department code
		// is 1, the status is 0, and self_pwd is eight lowercase hex characters.
		assertTrue(row, row.matches("tTemp/tLast/1/0/[0-9a-f]{8}"));
		assertEquals("0", rows("select count(*) from pers_tempperson where id = ?", tempPerson.getId()).get(0));
	}

	@Test
	public void approveSeveral() throws Exception { // each person with its own device serial and password
		PersTempPerson a = tempPerson("t4601");
		PersTempPerson b = tempPerson("t4602");
		// b has no device serial, so its edit is expected to see a null devSn.
		b.setSn(null);
		flushAndClear();
		final Map<String, Object> devSns = new TreeMap<String, Object>();
		// getTargetObject unwraps the Spring proxy, so the field is changed on the object that the
		// action's calls reach.
		Object personBizTarget = AopTestUtils.getTargetObject(personBiz);
		Object hook = ReflectionTestUtils.getField(personBizTarget, "persPersonInnerInvoke");
		// The anonymous hook only records each pin's devSn; the finally block puts the original
		// back so later tests see it.
		ReflectionTestUtils.setField(personBizTarget, "persPersonInnerInvoke", new PersPersonInnerInvoke() {
			@Override
			public void edit(PersPerson person, Map<String, Object> paramMap) {
				devSns.put(person.getPin(), paramMap.get("devSn"));
			}
		});
		try {
			assertEquals("ok", json(BEAN, "check", "ids", a.getId() + "," + b.getId()).getString("ret"));
		} finally {
			ReflectionTestUtils.setField(personBizTarget, "persPersonInnerInvoke", hook);
		}
		// TreeMap orders the map by pin, so the text is stable: a has t4SN and b has null.
		assertEquals("{t4601=t4SN, t4602=null}", devSns.toString());
		// Two distinct self_pwd values mean each approved person got a password of its own.
		assertEquals(2, new HashSet<String>(rows("select self_pwd from pers_person where pin like 't460%'")).size());
	}

	@Test
	public void saveWithPhoto() throws Exception {
		File photo = webRoot.newFile("face.png");
		// A decodable 4x4 RGB PNG, not arbitrary bytes.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
		webRoot.newFolder("pers", "photo");
		// The servlet context is rooted at the temporary folder that holds pers/photo, so the
		// saved photo lands under it.
		servletContext = new MockServletContext("file:" + webRoot.getRoot().getAbsolutePath());
		assertEquals("ok", json(BEAN, "edit", "entity.pin", "t4601", "entity.name", "tTemp", "upload", photo, "uploadFileName", "face.png")
				.getString("ret"));
		String path = rows("select photo_path from pers_tempperson where pin = 't4601'").get(0);
		// The stored path is pers/photo, then digits, then .jpg, even though the upload was
		// face.png, and the file exists under the web root.
		assertTrue(path, path.matches("pers/photo/\\d+\\.jpg"));
		assertTrue(new File(webRoot.getRoot(), path).isFile());
	}

	@Test
	public void saveWithoutPhoto() throws Exception { // the photo the person has stays
		PersTempPerson tempPerson = tempPerson("t4601");
		tempPerson.setPhotoPath("pers/photo/1.jpg");
		flushAndClear();
		servletContext = new MockServletContext("file:" + webRoot.getRoot().getAbsolutePath());
		// No upload is posted; entity.photoPath carries the existing path, so the name changes
		// while the photo path stays.
		assertEquals("ok", json(BEAN, "edit", "entity.id", String.valueOf(tempPerson.getId()), "entity.pin", "t4601", "entity.name", "tNew",
				"entity.photoPath", "pers/photo/1.jpg").getString("ret"));
		assertEquals("tNew/pers/photo/1.jpg", rows("select name, photo_path from pers_tempperson where pin = 't4601'").get(0));
	}

	@Test
	public void delete() throws Exception {
		PersTempPerson a = tempPerson("t4601");
		PersTempPerson b = tempPerson("t4602");
		flushAndClear();
		assertEquals("ok", json(BEAN, "del", "ids", a.getId() + "," + b.getId()).getString("ret"));
		assertEquals("0", rows("select count(*) from pers_tempperson where pin like 't460%'").get(0));
	}

	@Test
	public void errorPaths() throws Exception {
		// a PIN a person holds already
		person("t4601", dept("t4D1", null, 1));
		PersTempPerson tempPerson = tempPerson("t4601");
		flushAndClear();
		// Approving a temporary person whose PIN a person already holds gives 400, and the
		// temporary row is kept.
		JSONObject reply = json(BEAN, "check", "ids", String.valueOf(tempPerson.getId()));
		assertEquals(Arrays.asList("400", "The personnel ID is already in use."), Arrays.asList(reply.getString("ret"), reply.getString("msg")));
		assertEquals("1", rows("select count(*) from pers_tempperson where id = ?", tempPerson.getId()).get(0));
	}

	@Test
	public void moduleMenu() { // the start page lists this link, which opens the temporary person list
		assertTrue(new PersModuleMenu().getModuleMenus().get("pers").contains("pers_listPersTempPerson.action?type=custom"));
	}
}
