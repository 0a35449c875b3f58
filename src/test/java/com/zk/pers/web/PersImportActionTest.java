/*
 * Tests the person, department and biometric template import actions: the tests write small .xls
 * or .csv files into a temporary folder, upload them, preview the grid header and rows, then start
 * the import. The actions are session-scoped beans, so before each test a session scope is
 * registered if missing and a fresh mock request is bound to the thread, and the values kept by
 * upload are seen by the later calls of the same test. Imports through the person and department
 * actions are refused by the licence, so those rows are then saved through the biz layers the way
 * the import would save them, and checked with SQL. The last tests check the refusal messages of
 * each action.
 */
package com.zk.pers.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.codehaus.jettison.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.request.SessionScope;

import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersXmlUtil;

/** The import actions (session beans: one HTTP session per test), then the import error paths. */
public class PersImportActionTest extends PersActionTestSupport {

	/**
	 * Bean names of the three import actions.
	 */
	private static final String PERSON = "persPersonImportAction";
	private static final String DEPT = "persDepartmentImportAction";
	private static final String BIO = "persBiotemplateImportAction";
	/**
	 * Part of the reply text when the licence refuses an import.
	 */
	private static final String REFUSED = "Import refused";

	/**
	 * JUnit creates the folder before each test and deletes it afterwards, files included.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Autowired
	private IPersPersonBiz personBiz;
	@Autowired
	private IPersDepartmentBiz departmentBiz;
	/**
	 * Needed only to register the session scope the import actions are declared in.
	 */
	@Autowired
	private ConfigurableListableBeanFactory beanFactory;

	@Before
	public void startSession() {
		// The scope is registered once per bean factory; later tests find it already there.
		if (beanFactory.getRegisteredScope("session") == null) {
			beanFactory.registerScope("session", new SessionScope());
		}
		// A new mock request gets a new session, so session beans kept by one test are not seen by
		// the next.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(new MockHttpServletRequest()));
	}

	@After
	public void endSession() {
		// Unbinds the request so that nothing after this test finds it on the thread.
		RequestContextHolder.resetRequestAttributes();
	}

	/** A person sheet as the person export writes it: a title row, header cells with field comments, the rows. */
	private File personSheet(String[] fields, String[]... rows) throws Exception {
		// Layout: title at row 0, header at row 1, data from row 2, which is why person imports
		// skip 2 rows.
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
		sheet.createRow(0).createCell(0).setCellValue("tPersons");
		HSSFRow header = sheet.createRow(1);
		for (int i = 0; i < fields.length; i++) {
			header.createCell(i).setCellValue(fields[i]);
			// The anchor only places the comment box; the comment text, such as
			// (pin,true,false,false), is the field rule the import reads, and plain text there is
			// refused.
			header.getCell(i).setCellComment(patriarch.createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 2, (short) 4, 8)));
			header.getCell(i).getCellComment().setString(new HSSFRichTextString(fields[i]));
		}
		// Data rows start at sheet row 2, below the title and the header.
		return write(workbook, sheet, 2, rows);
	}

	/** A sheet of one header row and the rows. */
	private File sheet(String... rows) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("header");
		String[][] cells = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			// The limit of -1 keeps trailing empty fields, so "a,b," gives three cells and not
			// two.
			cells[i] = rows[i].split(",", -1);
		}
		return write(workbook, sheet, 1, cells);
	}

	/** A null value leaves its cell out; a value starting with "=" is a formula. */
	private File write(HSSFWorkbook workbook, HSSFSheet sheet, int first, String[][] rows) throws Exception {
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(first + i);
			for (int j = 0; j < rows[i].length; j++) {
				// A null value creates no cell at all, which the import treats like an empty cell.
				if (rows[i][j] != null && rows[i][j].startsWith("=")) {
					row.createCell(j).setCellFormula(rows[i][j].substring(1));
				} else if (rows[i][j] != null) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
		}
		// Stores each formula's result in its cell so the reader finds values: =1+2 is read back
		// as "3.0".
		workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
		// The nanoTime in the name keeps names apart when a test writes several files.
		File file = folder.newFile("t" + System.nanoTime() + ".xls");
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		return file;
	}

	/**
	 * Column order pin, name, department code, card number; messages number them from column 1.
	 */
	private static final String[] FIELDS = { "(pin,true,false,false)", "(name)", "(dept.code,false,false,false)",
			"(validCardNo,false,true,true)" };

	private String importPersons(File file) throws Exception {
		// ignoreRows 2 skips the title and header rows that personSheet writes.
		return reply(PERSON, "importPersInfo", "fileType", "Excel", "ignoreRows", "2", "update", "yes", "file", file);
	}

	private void upload(String bean, File file, String startRowStr) throws Exception {
		assertEquals("ok", json(bean, "upload", "file", file, "fileFileName", file.getName(), "startRowStr", startRowStr)
				.getString("ret"));
	}

	private String importDepts(File file) throws Exception {
		// Start row 1 skips the single header row of sheet(); the import then maps columns 0, 1
		// and 2 to code, name and parent code.
		upload(DEPT, file, "1");
		return reply(DEPT, "importData", "code", "0", "name", "1", "parentCode", "2");
	}

	@Test
	public void personPreviewHeader() throws Exception {
		// Two selected columns give a grid of three columns; the label at index 1 is the pin's,
		// with a red asterisk.
		upload(PERSON, personSheet(FIELDS, new String[] { "t901", "tAnna", "2", "7001" }), "2");
		JSONArray columns = new JSONArray(json(PERSON, "getGridHeader", "selectedCellHeadStr", "0-1").getString("columnList"));
		assertEquals(3, columns.length());
		assertEquals("Personnel ID<span style='color:red'>*</span>", columns.getJSONObject(1).getString("label"));
	}

	@Test
	public void personPreviewRows() throws Exception {
		upload(PERSON, personSheet(FIELDS, new String[] { "t901", "tAnna", "2", "7001" }, new String[] { "t902", "tBen", "3", "" },
				new String[] { "t903", "tCid", "3", "<b>7003</b>" }), "2");
		reply(PERSON, "getGridHeader", "selectedCellHeadStr", "0-3");
		// With columns 0 and 3 selected, data index 1 holds the pin and index 2 the card number.
		JSONArray rows = json(PERSON, "getGridData").getJSONArray("rows");
		assertEquals(3, rows.length());
		assertEquals("t901", rows.getJSONObject(0).getJSONArray("data").getString(1));
		assertEquals("7001", rows.getJSONObject(0).getJSONArray("data").getString(2));
		assertEquals(1002, rows.getJSONObject(1).getInt("id"));
		// Cell text comes back HTML-escaped.
		assertEquals("&lt;b&gt;7003&lt;/b&gt;", rows.getJSONObject(2).getJSONArray("data").getString(2));
	}

	@Test
	public void departmentImport() throws Exception {
		// The parent code 1 refers to the existing department with code 1; the other two rows hang
		// under t61.
		File file = sheet("t61,tSales,1", "t62,tSales East,t61", "t63,tSales West,t61");
		upload(DEPT, file, "1");
		reply(DEPT, "getDeptHeader", "selectedCellHeadStr", "0-1-2");
		assertEquals(3, json(DEPT, "getGridData").getJSONArray("rows").length());
		// The preview shows all three rows, but the import is refused and writes no department.
		assertTrue(reply(DEPT, "importData", "code", "0", "name", "1", "parentCode", "2", "startRowStr", "1").contains(REFUSED));
		assertEquals(Collections.emptyList(), rows("select code from pers_department where code like 't6%'"));
		// behind the licence, as the import goes on: save, then link the parents through updateDepartment
		departmentBiz.save(Arrays.asList(new PersDepartment("t61", "tSales"), new PersDepartment("t62", "tSales East")));
		// The map is keyed by department code, so parents are linked by code as in the sheet.
		Map<String, PersDepartment> depts = departmentBiz.getAllPersDepartmentMap();
		depts.get("t61").setParentDept(depts.get("1"));
		depts.get("t62").setParentDept(depts.get("t61"));
		departmentBiz.updateDepartment(Arrays.asList(depts.get("t61"), depts.get("t62")));
		// Each department joined to its parent, shown as code/parent code.
		assertEquals(Arrays.asList("t61/1", "t62/t61"), rows("select d.code, p.code as parent from pers_department d"
				+ " join pers_department p on p.id = d.parent_id where d.code like 't6%' order by d.code"));
	}

	@Test
	public void personImport() throws Exception {
		// The second row names department t0, which does not exist, and has no card number.
		File file = personSheet(FIELDS, new String[] { "t901", "tAnna", "2", "7001" }, new String[] { "t902", "tBen", "t0", "" });
		assertTrue(importPersons(file).contains(REFUSED));
		assertEquals(Collections.emptyList(), rows("select pin from pers_person where pin like 't90%'"));
		// behind the licence: the rows as the action reads them, saved by importPersonData (unknown department: 1)
		Map<String, Map<String, String>> data = PersXmlUtil.getExcelData(file, 2);
		List<PersPersonBean> beans = new ArrayList<PersPersonBean>();
		for (Map<String, String> row : data.values()) {
			PersPersonBean bean = new PersPersonBean();
			bean.setPin(row.get("pin"));
			bean.setName(row.get("name"));
			bean.setDeptCode(row.get("dept.code"));
			bean.setCardNo(row.get("validCardNo"));
			beans.add(bean);
		}
		personBiz.importPersonData(departmentBiz.getAllPersDepartmentMap(), data.keySet(), beans, true);
		// The unknown department falls back to code 1, and an empty card number stores no card, so
		// the outer join gives null.
		assertEquals(Arrays.asList("t901/tAnna/2/7001", "t902/tBen/1/null"), rows("select p.pin, p.name, d.code, c.card_no"
				+ " from pers_person p join pers_department d on d.id = p.dept_id left join pers_card c on c.person_id = p.id"
				+ " where p.pin like 't90%' order by p.pin"));
	}

	@Test
	public void biotemplateImport() throws Exception {
		// Only t801 exists, in department 1; the sheet's second row names t809.
		PersPerson person = person("t801", session().get(PersDepartment.class, 1));
		upload(BIO, sheet("t801,tBio,tL,1,Fingerprint,10,0,0,QUJDRA==", "t809,x,y,1,Fingerprint,10,1,0,QUJDRQ=="), "1");
		reply(BIO, "getGridHeader", "selectedCellHeadStr", "0-8");
		// With columns 0 and 8 selected, data index 2 holds the template text.
		assertEquals("QUJDRA==", json(BIO, "getGridData").getJSONArray("rows").getJSONObject(0).getJSONArray("data").getString(2));
		String reply = reply(BIO, "importBiotemplateData", "pin", "0", "name", "1", "lastName", "2", "validType", "3", "bioType",
				"4", "version", "5", "templateNo", "6", "templateNoIndex", "7", "template", "8", "update", "yes");
		// Row numbers count the header, so the second data row is row 3; the valid row is imported
		// and the other reported.
		assertTrue(reply, reply.contains("Row 3 failed: Personnel ID t809 does not exist"));
		assertTrue(reply, reply.contains("1 record(s) imported, 1 failed."));
		// Only the t801 template is stored, with the version, template number and text from its
		// row.
		assertEquals(Collections.singletonList("1/10/0/QUJDRA=="),
				rows("select bio_type, version, template_no, template from pers_biotemplate where person_id = ?", person.getId()));
	}

	@Test
	public void personSheetRefused() throws Exception {
		// Row and column numbers are one-based and count the title and header rows, so the first
		// data row is row 3.
		assertTrue(importPersons(personSheet(FIELDS, new String[] { "", "tAnna", "2", "" })).contains("Row 3, column 1: a value is required."));
		assertTrue(importPersons(personSheet(FIELDS, new String[] { "t901", "tAnna", "", "" })).contains("Row 3, column 3: a value is required."));
		// A missing cell fails like an empty one.
		assertTrue(importPersons(personSheet(FIELDS, new String[] { "t901", "tAnna", null, "" })).contains("Row 3, column 3: a value is required."));
		// A sheet with no data rows is refused, here with fileType Txt.
		assertTrue(reply(PERSON, "importPersInfo", "fileType", "Txt", "ignoreRows", "2", "file", personSheet(FIELDS)).contains("The file contains no data."));
		// Leaving out the department column is refused before any row is read.
		assertTrue(importPersons(personSheet(new String[] { FIELDS[0], FIELDS[1] }, new String[] { "t901", "x" }))
				.contains("The required column Department number is missing."));
		// A repeated pin is reported at its second occurrence, row 4.
		assertTrue(importPersons(personSheet(FIELDS, new String[] { "t901", "a", "2", "" }, new String[] { "t901", "b", "2", "" }))
				.contains("Row 4, column 1: the value t901 is repeated."));
		// The cell 7001&7002 holds two card numbers, and 7002 repeats in the next row.
		assertTrue(importPersons(personSheet(FIELDS, new String[] { "t901", "a", "2", "7001&7002" }, new String[] { "t902", "b", "2", "7002" }))
				.contains("Row 4, column 4: the value 7002 is repeated."));
		assertTrue(importPersons(personSheet(new String[] { FIELDS[0], "name without rule", FIELDS[2] }, new String[] { "t901", "a", "2" }))
				.contains("A header cell comment is not in the expected format."));
		// None of the refused sheets stored a person.
		assertEquals(Collections.emptyList(), rows("select pin from pers_person where pin like 't90%'"));
	}

	@Test
	public void personSheetFormulas() throws Exception {
		Map<String, Map<String, String>> data = PersXmlUtil.getExcelData(personSheet(FIELDS, new String[] { "t901", "=1+2", "2", "" },
				new String[] { "t902", "=\"\"", "2", "" }), 2);
		assertEquals(Arrays.asList("3.0", ""), Arrays.asList(data.get("t901").get("name"), data.get("t902").get("name")));
	}

	@Test
	public void departmentRowsRefused() throws Exception {
		String reply = importDepts(sheet("t64,tLoop,t64", ",tNoCode,1", "1,tTop,2"));
		assertTrue(reply, reply.contains("Row 2: department tLoop cannot be its own parent."));
		assertTrue(reply, reply.contains("Row 3: the department number is empty."));
		assertTrue(reply, reply.contains("Row 4: department tTop is the top department and cannot have a parent."));
		assertTrue(reply, reply.contains("0 record(s) imported, 3 failed."));
		// a parent number that is nowhere passes the checks; behind the licence it leaves the department without a parent
		assertTrue(importDepts(sheet("t65,tOrphan,t6x")).contains(REFUSED));
		departmentBiz.save(new PersDepartment("t65", "tOrphan"));
		Map<String, PersDepartment> depts = departmentBiz.getAllPersDepartmentMap();
		depts.get("t65").setParentDept(depts.get("t6x"));
		departmentBiz.updateDepartment(Collections.singletonList(depts.get("t65")));
		assertEquals(Collections.singletonList("t65/null"), rows("select code, parent_id from pers_department where code like 't6%'"));
	}

	@Test
	public void over30000RowsRefused() throws Exception {
		// 30001 rows are one more than the 30000 the import takes.
		String[][] rows = new String[30001][];
		StringBuilder csv = new StringBuilder("pin\n");
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new String[] { "t" + (100000 + i), "", "2", "" };
			// The same count as CSV lines after a "pin" header line, pins t0 to t30000.
			csv.append("t").append(i).append(",tBio,tL,1,Fingerprint,10,0,0,QUJDRA==\n");
		}
		assertTrue(importPersons(personSheet(FIELDS, rows)).contains("The file has 30001 records. At most 30000"));
		File file = folder.newFile("t.csv");
		Files.write(file.toPath(), csv.toString().getBytes("UTF-8"));
		// Start row 1 skips the CSV header line.
		upload(BIO, file, "1");
		assertTrue(reply(BIO, "importBiotemplateData", "pin", "0").contains("The file has 30001 records. At most 30000"));
	}
}
