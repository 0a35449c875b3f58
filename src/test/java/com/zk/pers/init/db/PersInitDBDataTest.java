/*
 * Runs each start-up seed job against an emptied table and checks the rows it writes. emptied
 * truncates within the test transaction, so the truncation rolls back with everything else. seed
 * saves whatever getInitDBData returns, then flushes and clears before the row queries run. The
 * department and attribute tests call the job a second time and expect an empty list once its rows
 * exist.
 */
package com.zk.pers.init.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.zk.common.bean.InitDBDataRunnable;
import com.zk.pers.PersTestSupport;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersPerson;

/** Each seed job on an emptied table, saved the way the start-up loader saves it (the truncation rolls back). */
public class PersInitDBDataTest extends PersTestSupport {

	private void emptied(String table) {
		// Restarting identity makes new ids start at 1, which the expected id lists rely on.
		// Cascade also truncates tables that reference this one.
		update("truncate " + table + " restart identity cascade");
	}

	private void seed(InitDBDataRunnable runnable) {
		List<?> data = runnable.getInitDBData();
		// A job may return null; then nothing is saved.
		if (data != null) {
			for (Object entity : data) {
				session().saveOrUpdate(entity);
			}
		}
		flushAndClear();
	}

	@Test
	public void departments() {
		emptied("pers_department");
		seed(new PersDepartmentInit());
		assertEquals(Arrays.asList("1/1/null/Company/1", "2/2/1/Marketing/2", "3/3/1/Research and Development/3", "4/4/1/Finance/4"),
				rows("select id, code, parent_id, name, sort_no from pers_department order by id"));
		assertTrue(new PersDepartmentInit().getInitDBData().isEmpty());
	}

	@Test
	public void wiegandFormats() {
		emptied("pers_wiegandfmt");
		seed(new PersWiegandFmtInit());
		// Ten rows in all, six of them marked default.
		assertEquals(10, rows("select id from pers_wiegandfmt").size());
		assertEquals(Arrays.asList("Wiegand 26", "Wiegand 34", "Wiegand 36", "Wiegand 37", "Wiegand 50", "Wiegand 66"),
				rows("select name from pers_wiegandfmt where is_default_fmt order by id"));
		// Row 1 is an entry named Auto whose mode, count and card layout length are all 0.
		assertEquals(Arrays.asList("Auto/0/0/0"), rows("select name, wiegand_mode, wiegand_count, length(card_fmt) from pers_wiegandfmt where id = 1"));
		// Every row after the first has mode 1 and card and parity layouts exactly as long as its
		// count.
		assertEquals(Arrays.asList("0"), rows("select count(*) from pers_wiegandfmt where id > 1 and (wiegand_mode <> 1"
				+ " or length(card_fmt) <> wiegand_count or length(parity_fmt) <> wiegand_count)"));
	}

	@Test
	public void attributesForEnglishInstall() {
		emptied("pers_attribute");
		seed(new PersAttributeInit());
		assertEquals(Arrays.asList("1/emp_type/select/Regular staff;Staff on probation", "2/hire_type/select/On contract;Not on contract",
				"3/job_title/text/null", "4/street/text/null", "5/birthplace/text/null", "6/country/text/null", "7/home_phone/text/null",
				"8/home_address/text/null", "9/office_phone/text/null", "10/office_address/text/null"),
				rows("select id, attr_name, control_type, attr_value from pers_attribute order by id"));
		assertTrue(new PersAttributeInit().getInitDBData().isEmpty());
	}

	@Test
	public void bioTemplateFixUp() {
		emptied("pers_biotemplate");
		// Two templates before seeding: one with bio type 2, number 3, index 1 and one with bio
		// type 1, number 5, index 2.
		PersPerson person = person("t1", dept("tInitD", null, 1));
		PersBioTemplate face = template(person, 2, 3, 1);
		PersBioTemplate finger = template(person, 1, 5, 2);
		session().flush();
		seed(new PersBioTemplateInit());
		// After the job, the type 2 template has number 0 and keeps index 1. The type 1 template
		// keeps number 5 and has index 0.
		assertEquals(Arrays.asList(face.getId() + "/2/0/1", finger.getId() + "/1/5/0"),
				rows("select id, bio_type, template_no, template_no_index from pers_biotemplate order by bio_type desc"));
	}

	private PersBioTemplate template(PersPerson person, int bioType, int templateNo, int templateNoIndex) {
		PersBioTemplate template = new PersBioTemplate();
		template.setPerson(person);
		template.setBioType((short) bioType);
		template.setTemplateNo((short) templateNo);
		template.setTemplateNoIndex((short) templateNoIndex);
		template.setValidType((short) 1);
		template.setVersion("10");
		template.setTemplate("dA==");
		session().save(template);
		return template;
	}

	@Test
	public void cardPrintTemplates() {
		emptied("pers_cardprinttemplate");
		seed(new PersCardTemplateInit());
		List<String> templates = rows("select code, name, xml_path from pers_cardprinttemplate order by id");
		assertEquals(Arrays.asList("defaulten_US/Default template (vertical)/" + "/pers/xml/template/CardPrint.defaulten_US.xml",
				"defaultHen_US/Default template (horizontal)/" + "/pers/xml/template/CardPrint.defaultHen_US.xml"), templates);
		for (String template : templates) {
			// The joined row ends in "...//pers/xml/template/CardPrint.defaulten_US.xml", because
			// the path after the name separator starts with a slash. Cutting after the last "//"
			// keeps "/pers/xml/...xml", which must exist under src/main/webapp.
			assertTrue(template, new File("src/main/webapp" + template.substring(template.lastIndexOf("//") + 1)).isFile());
		}
	}
}
