package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.ss.usermodel.Cell;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockServletContext;

import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersXmlUtil;

/** The exports of persPersonAction; an exported person sheet read back by the person import. */
public class PersPersonExportTest extends PersActionTestSupport {

	private static final String BEAN = "persPersonAction";

	private static final String[] ATTRS = { "attrs", "Personnel ID-pin", "attrs", "First name-name", "attrs", "Last name-lastName",
			"attrs", "Department number-dept.code", "attrs", "Gender-gender", "attrs", "Card number-validCardNo", "attrs", "Email-email" };

	@Rule
	public TemporaryFolder webRoot = new TemporaryFolder();

	@Autowired
	private IPersPersonBiz personBiz;

	@Autowired
	private IPersDepartmentBiz departmentBiz;

	private String oldRoot;

	private PersPerson anna;

	private PersPerson bob;

	/** A web root in a temporary folder; t8501 (female, two cards, email) and t8502 (male, in a child department). */
	@Before
	public void setUp() {
		servletContext = new MockServletContext("file:" + webRoot.getRoot().getAbsolutePath());
		oldRoot = System.setProperty("webapp.root", webRoot.getRoot().getAbsolutePath() + File.separator);
		PersDepartment dept = dept("t8D1", null, 1);
		anna = person("t8501", dept);
		anna.setGender("F");
		anna.setEmail("t8501@example.com");
		card(anna, "85011", 0, 1);
		card(anna, "85012", 1, 1);
		bob = person("t8502", dept("t8D2", dept, 1));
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

	/** The person export as the list page asks for it: XLS, the columns of ATTRS. */
	private HSSFSheet exportPersons() throws Exception {
		flushAndClear();
		List<Object> params = new ArrayList<Object>(Arrays.asList("queryConditions", "&user.pin=t850&sortName=id", "reportType", "XLS",
				"tableNameParam", "Persons", "treeId", ""));
		params.addAll(Arrays.asList(ATTRS));
		result(BEAN, "export", params.toArray());
		return xls();
	}

	/** Row i of the sheet, its cells joined with "|". */
	private static String line(HSSFSheet sheet, int i) {
		StringBuilder text = new StringBuilder();
		for (Cell cell : sheet.getRow(i)) {
			text.append(text.length() > 0 ? "|" : "").append(cell.getStringCellValue());
		}
		return text.toString();
	}

	/** The comments of a header row. */
	private static List<String> comments(HSSFRow row) {
		List<String> comments = new ArrayList<String>();
		for (Cell cell : row) {
			comments.add(cell.getCellComment().getString().getString().replace("Column rule, do not edit: ", ""));
		}
		return comments;
	}

	@Test
	public void export() throws Exception {
		HSSFSheet sheet = exportPersons();
		assertEquals(Arrays.asList("Persons", "Personnel ID|First name|Last name|Department number|Gender|Card number|Email",
				"t8502|tNamet8502|tLast|t8D2|Male||", "t8501|tNamet8501|tLast|t8D1|Female|85011&85012|t8501@example.com"),
				Arrays.asList(line(sheet, 0), line(sheet, 1), line(sheet, 2), line(sheet, 3)));
		assertEquals(3, sheet.getLastRowNum());
		assertEquals("(pin,true,false,false)", comments(sheet.getRow(1)).get(0));
		// the card filter and the department subtree
		result(BEAN, "export", "queryConditions", "&filter:persCardSet.cardNo=8501", "treeId", "&deptId=" + anna.getDept().getId(),
				"reportType", "XLS", "tableNameParam", "Persons", "attrs", "Personnel ID-pin", "attrs", "Card number-validCardNo");
		assertEquals(2, xls().getLastRowNum());
		assertEquals("t8501|85011&85012", line(xls(), 2));
	}

	@Test
	public void importTemplate() throws Exception {
		result(BEAN, "exportTemplate", "attrs", "Personnel ID-pin", "attrs", "Department number-dept.code", "attrs", "Card number-validCardNo",
				"reportType", "XLS", "tableNameParam", "Persons");
		assertTrue(response.getHeader("Content-Disposition").contains("Personnel_Import_Template_"));
		HSSFSheet sheet = xls();
		assertEquals(Arrays.asList("Persons", "Personnel ID|Department number|Card number"), Arrays.asList(line(sheet, 0), line(sheet, 1)));
		assertEquals(1, sheet.getLastRowNum());
		assertEquals(Arrays.asList("(pin,true,false,false)", "(dept.code,false,false,false)", "(validCardNo,false,true,true)"),
				comments(sheet.getRow(1)));
	}

	@Test
	public void photoArchive() throws Exception {
		anna.setPhotoPath("pers/photo/1234.jpg?t=1234");
		bob.setPhotoPath("pers/photo/t8502.png?t=1");
		File photo = webRoot.newFolder("pers", "photo");
		Files.write(new File(photo, "1234.jpg").toPath(), "tJpeg".getBytes());
		Files.write(new File(photo, "t8502.png").toPath(), "tPng".getBytes());
		flushAndClear();
		result(BEAN, "exportPersonPhotoTemplate", "queryConditions", "&user.pin=t850", "treeId", "", "reportType", "zip", "recordstart", "1",
				"recordend", "10");
		List<String> entries = new ArrayList<String>();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(response.getContentAsByteArray()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				entries.add(entry.getName() + ":" + new String(zip.readAllBytes()));
			}
		}
		Collections.sort(entries);
		assertEquals(Arrays.asList("t8501.jpg:tJpeg", "t8502.png:tPng"), entries);
		assertFalse(new File(webRoot.getRoot(), "pers/tempPhoto").exists());
	}

	@Test
	public void biotemplates() throws Exception {
		template(anna, 1, "10", "QUJDRA==");
		template(bob, 2, "12", "RkFDRQ==");
		flushAndClear();
		result(BEAN, "exportBiotemplate", "queryConditions", "&user.pin=t850&sortName=pin", "treeId", "");
		assertTrue(response.getHeader("Content-Disposition").contains("Biometric_Templates_"));
		HSSFSheet sheet = xls();
		assertEquals(Arrays.asList("Personnel ID|First name|Last name|Valid type|Biometric type|Version|Template number|Template index|Template",
				"t8501|tNamet8501|tLast|1|Fingerprint|10|0|0|QUJDRA==", "t8502|tNamet8502|tLast|1|Face|12|0|0|RkFDRQ=="),
				Arrays.asList(line(sheet, 0), line(sheet, 1), line(sheet, 2)));
		assertEquals(2, sheet.getLastRowNum());
	}

	private void template(PersPerson person, int bioType, String version, String template) {
		PersBioTemplate bio = new PersBioTemplate();
		bio.setPerson(person);
		bio.setBioType((short) bioType);
		bio.setValidType((short) 1);
		bio.setTemplateNo((short) 0);
		bio.setTemplateNoIndex((short) 0);
		bio.setVersion(version);
		bio.setTemplate(template);
		session().save(bio);
	}

	@Test
	public void exportedSheetReadsBack() throws Exception { // read by the person import
		HSSFSheet sheet = exportPersons();
		File file = webRoot.newFile("persons.xls");
		Files.write(file.toPath(), response.getContentAsByteArray());
		Map<String, Map<String, String>> data = PersXmlUtil.getExcelData(file, 2);
		assertEquals(Arrays.asList("t8502", "t8501"), new ArrayList<String>(data.keySet()));
		assertEquals(Arrays.asList("pin", "name", "lastName", "dept.code", "gender", "validCardNo", "email"),
				new ArrayList<String>(data.get("t8501").keySet()));
		for (int i = 2; i <= 3; i++) {
			assertEquals(line(sheet, i), String.join("|", data.get(sheet.getRow(i).getCell(0).getStringCellValue()).values()));
		}
		// behind the licence: the rows saved over the persons by importPersonData leave them as they were
		String persons = "select p.pin, p.name, p.last_name, d.code, p.gender, p.email, string_agg(c.card_no, '&' order by c.card_no)"
				+ " from pers_person p join pers_department d on d.id = p.dept_id left join pers_card c on c.person_id = p.id"
				+ " and c.card_state = 1 where p.pin like 't850%' group by 1, 2, 3, 4, 5, 6 order by 1";
		List<String> before = rows(persons);
		List<PersPersonBean> beans = new ArrayList<PersPersonBean>();
		for (Map<String, String> row : data.values()) {
			PersPersonBean bean = new PersPersonBean();
			bean.setPin(row.get("pin"));
			bean.setName(row.get("name"));
			bean.setLastName(row.get("lastName"));
			bean.setDeptCode(row.get("dept.code"));
			bean.setGender("Female".equals(row.get("gender")) ? "F" : "M");
			bean.setEmail(row.get("email").isEmpty() ? null : row.get("email"));
			String[] cards = row.get("validCardNo").split("&", 2);
			bean.setCardNo(cards[0]);
			bean.setSupplyCards(cards.length > 1 ? cards[1] : null);
			beans.add(bean);
		}
		personBiz.importPersonData(departmentBiz.getAllPersDepartmentMap(), data.keySet(), beans, true);
		flushAndClear();
		assertEquals(before, rows(persons));
	}
}
