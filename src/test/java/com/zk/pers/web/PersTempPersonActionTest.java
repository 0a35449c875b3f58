package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

import com.zk.pers.bean.PersModuleMenu;
import com.zk.pers.entity.PersTempPerson;

/** Jobs 101-105: persTempPersonAction. */
public class PersTempPersonActionTest extends PersActionTestSupport {

	private static final String BEAN = "persTempPersonAction";

	@Rule
	public TemporaryFolder webRoot = new TemporaryFolder();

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
	public void list() throws Exception { // job 101
		tempPerson("t4601");
		JSONObject grid = json(BEAN, "getAll", "entity.pin", "t4601");
		assertEquals(1, grid.getInt("total"));
		assertEquals("t4SN", grid.getJSONArray("rows").getJSONObject(0).getString("sn"));
	}

	@Test
	public void openForm() throws Exception { // job 102
		assertEquals("editPage", result(BEAN, "getById"));
		PersTempPerson tempPerson = tempPerson("t4601");
		assertEquals("editPage", result(BEAN, "getById", "id", String.valueOf(tempPerson.getId())));
		assertEquals("t4601", ((PersTempPersonAction) action).getEntity().getPin());
	}

	@Test
	public void approve() throws Exception { // job 103
		PersTempPerson tempPerson = tempPerson("t4601");
		flushAndClear();
		assertEquals("ok", json(BEAN, "check", "ids", String.valueOf(tempPerson.getId())).getString("ret"));
		assertEquals(Collections.singletonList("tTemp/tLast/1/0/123456"), rows("select p.name, p.last_name, d.code, p.status, p.self_pwd"
				+ " from pers_person p join pers_department d on d.id = p.dept_id where p.pin = 't4601'"));
		assertEquals("0", rows("select count(*) from pers_tempperson where id = ?", tempPerson.getId()).get(0));
	}

	@Test
	public void saveWithPhoto() throws Exception { // job 104
		File photo = webRoot.newFile("face.jpg");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		webRoot.newFolder("pers", "photo");
		servletContext = new MockServletContext("file:" + webRoot.getRoot().getAbsolutePath());
		assertEquals("ok", json(BEAN, "edit", "entity.pin", "t4601", "entity.name", "tTemp", "upload", photo, "uploadFileName", "face.jpg")
				.getString("ret"));
		String path = rows("select photo_path from pers_tempperson where pin = 't4601'").get(0);
		assertTrue(path, path.matches("pers/photo/\\d+\\.jpg"));
		assertTrue(new File(webRoot.getRoot(), path).isFile());
	}

	@Test
	public void delete() throws Exception { // job 105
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
		JSONObject reply = json(BEAN, "check", "ids", String.valueOf(tempPerson.getId()));
		assertEquals(Arrays.asList("400", "The personnel ID is already in use."), Arrays.asList(reply.getString("ret"), reply.getString("msg")));
		assertEquals("1", rows("select count(*) from pers_tempperson where id = ?", tempPerson.getId()).get(0));
	}

	@Test
	public void moduleMenu() { // job 165: the start page lists this link, which opens the temporary person list
		assertTrue(new PersModuleMenu().getModuleMenus().get("pers").contains("pers_listPersTempPerson.action?type=custom"));
	}
}
