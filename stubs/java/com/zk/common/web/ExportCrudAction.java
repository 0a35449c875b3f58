// Stand-in for the platform's exporting CRUD action base: the list page's rows as an XLS file (POI HSSF).
package com.zk.common.web;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;

@SuppressWarnings("rawtypes")
public class ExportCrudAction<T, B extends IBaseBiz<T>> extends CrudAction<T, B> {

	/** 0 = no data, 1 = done, 2 = failed. */
	protected int exportResult;

	/** The rows of an HQL query. */
	public List getDataSource(String hql) {
		return biz.find(hql);
	}

	/** Exports the entities matching the request's queryConditions ("&k=v&sortName=..&sortOrder=.."). */
	public String export() throws Exception {
		String entityName = ClassUtils.getUserClass(entity.getClass()).getSimpleName();
		String hql = ExportUtil.packageHQL(request.getParameter("queryConditions"), new ArrayList<String>(),
				"from " + entityName + " e where 1=1");
		return exportNew(getDataSource(hql), null, null, null);
	}

	/**
	 * Writes data (entities, beans or maps) as an XLS file: a header row, then one row per element. The columns are
	 * those of the report template other.templatePathSpecial when given (see templateColumns), else the request's
	 * "attrs" ("label-field" pairs, comma-separated or repeated), else the grid columns without a converter.
	 * fieldConstraint: field -> "dateLong"/"dateShort" (date format); contentConver: field -> ["value=text", ...]; both
	 * are taken from other (same keys) when neither is given; the rest of other is not used. The file is named after
	 * the request's tableNameParam or tableNameSearch.
	 */
	@SuppressWarnings("unchecked")
	public String exportNew(List<?> data, Map<String, String> fieldConstraint, Map<String, List<String>> contentConver,
			Map<String, Object> other) {
		if (other != null && fieldConstraint == null && contentConver == null) {
			fieldConstraint = (Map<String, String>) other.get("fieldConstraint");
			contentConver = (Map<String, List<String>>) other.get("contentConver");
		}
		Map<String, String> columns = new LinkedHashMap<String, String>();
		String[] attrs = request.getParameterValues("attrs");
		if (other != null && other.get("templatePathSpecial") != null) {
			columns = templateColumns((String) other.get("templatePathSpecial"));
		} else if (attrs != null) {
			for (String attr : String.join(",", attrs).split(",")) {
				int dash = attr.lastIndexOf('-');
				if (dash > 0) {
					columns.put(attr.substring(dash + 1).trim(), attr.substring(0, dash).trim());
				}
			}
		} else {
			for (Map.Entry<String, String[]> column : gridDefinition().entrySet()) {
				if (column.getValue()[1] == null) {
					columns.put(column.getKey(), PageUtil.i18n(column.getValue()[0]));
				}
			}
		}
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow header = sheet.createRow(0);
		int index = 0;
		for (String label : columns.values()) {
			header.createCell(index++).setCellValue(label);
		}
		for (Object element : data) {
			HSSFRow row = sheet.createRow(sheet.getLastRowNum() + 1);
			index = 0;
			for (String field : columns.keySet()) {
				row.createCell(index++).setCellValue(cellText(propertyValue(element, field), field, fieldConstraint, contentConver));
			}
		}
		String name = StringUtils.hasText(request.getParameter("tableNameParam")) ? request.getParameter("tableNameParam")
				: StringUtils.hasText(request.getParameter("tableNameSearch")) ? request.getParameter("tableNameSearch") : "export";
		String fileName = name + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".xls";
		response.setContentType("application/vnd.ms-excel");
		response.setHeader("Content-Disposition", "attachment;filename*=UTF-8''"
				+ URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20"));
		try (OutputStream out = response.getOutputStream()) {
			workbook.write(out);
		} catch (IOException e) {
			exportResult = 2;
			throw new IllegalStateException(e);
		}
		exportResult = 1;
		return null;
	}

	/**
	 * field -> label of a JasperReports template (jrxml) on the class path: the detail band's "$F{field}" text fields
	 * in order, labelled by the column header band's static texts in the same order.
	 */
	private static Map<String, String> templateColumns(String path) {
		try (InputStream in = ExportCrudAction.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalStateException("No report template " + path);
			}
			Element report = new SAXReader().read(in).getRootElement();
			List<String> labels = texts(report.element("columnHeader"), "text", new ArrayList<String>());
			List<String> fields = texts(report.element("detail"), "textFieldExpression", new ArrayList<String>());
			Map<String, String> columns = new LinkedHashMap<String, String>();
			for (int i = 0; i < fields.size(); i++) {
				String field = fields.get(i).replaceAll("^\\$F\\{(.+)\\}$", "$1");
				columns.put(field, i < labels.size() ? labels.get(i) : field);
			}
			return columns;
		} catch (IOException | DocumentException e) {
			throw new IllegalStateException(path, e);
		}
	}

	/** The trimmed texts of element's descendants named name, in document order. */
	@SuppressWarnings("unchecked")
	private static List<String> texts(Element element, String name, List<String> texts) {
		for (Element child : (List<Element>) element.elements()) {
			if (name.equals(child.getName())) {
				texts.add(child.getTextTrim());
			}
			texts(child, name, texts);
		}
		return texts;
	}

	private static String cellText(Object value, String field, Map<String, String> fieldConstraint,
			Map<String, List<String>> contentConver) {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			String pattern = fieldConstraint != null && "dateShort".equals(fieldConstraint.get(field)) ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
			return new SimpleDateFormat(pattern).format((Date) value);
		}
		String text = value.toString();
		if (contentConver != null && contentConver.get(field) != null) {
			for (String conversion : contentConver.get(field)) {
				if (conversion.startsWith(text + "=")) {
					return conversion.substring(text.length() + 1);
				}
			}
		}
		return text;
	}
}
