// Stand-in for the platform's importing CRUD action base: the uploaded file held as rows, and the preview grid.
package com.zk.common.web;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

import com.zk.common.bean.GridBean;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.util.ImportUtil;
import com.zk.common.util.JsonUtil;
import com.zk.common.util.PageUtil;

/**
 * Import actions are session beans: one upload is held over several requests, so request and response always stand
 * for the current request's. The steps: upload (file, startRowStr) fills result; getGridHeader (selectedCellHeadStr,
 * e.g. "0-1-2": the file columns in the order of the import's fields) and getGridData preview it; the subclass's
 * import method then reads result, startRowStr and the column indexes it is posted.
 */
public class ImportCrudAction<T, B extends IBaseBiz<T>> extends CrudAction<T, B> {

	/**
	 * The upload's rows: row 0 stands for the lines before the data (the header; null, never imported, the labels
	 * of the preview are the action's), rows 1.. are the data lines as texts, all of one width.
	 */
	protected String[][] result;

	/** The number of lines before the data (title and header lines); the header line is the last of them. */
	protected String startRowStr;

	/** File column indexes of the preview, from selectedCellHeadStr. */
	protected String[] selectedCellHeads;

	protected String[] selectedRows;

	protected File file;

	protected String fileFileName;

	public ImportCrudAction() {
		request = current(HttpServletRequest.class, ServletActionContext::getRequest);
		response = current(HttpServletResponse.class, ServletActionContext::getResponse);
	}

	/**
	 * Reads the uploaded file (xls, xlsx, csv or txt; startRowStr lines before the data, 1 when not given) into
	 * result; replies {"ret":"ok","data":number of data rows}, or ret "400" when the file cannot be read.
	 */
	public String upload() {
		startRowStr = StringUtils.defaultIfBlank(startRowStr, "1");
		String type = StringUtils.substringAfterLast(StringUtils.defaultString(fileFileName), ".").toLowerCase();
		String[][] rows;
		try {
			if ("xls".equals(type) || "xlsx".equals(type)) {
				rows = ImportUtil.getExcelData(file, Integer.parseInt(startRowStr));
			} else if ("csv".equals(type) || "txt".equals(type)) {
				rows = ImportUtil.getCsvData(file, Integer.parseInt(startRowStr), "");
			} else {
				throw new IllegalArgumentException("file type " + type);
			}
		} catch (Exception e) {
			logger.error("upload not read: " + fileFileName, e);
			result = null;
			writerRetResult("400", "${common_commStatus_failedReadFile}");
			return null;
		}
		result = new String[rows.length + 1][];
		System.arraycopy(rows, 0, result, 1, rows.length);
		writerRetData("ok", null, rows.length);
		return null;
	}

	/**
	 * Writes the preview's header: {"columnList": [columns as JSON text], "minWidthBuffer", "headerMenuBuffer"}, a
	 * check box column, then one column per non-empty entry j of selectedCellHeadStr labelled columnLabels(j + 1).
	 */
	public String getGridHeader(Map<Integer, String> columnLabels) {
		selectedCellHeads = request.getParameter("selectedCellHeadStr").split("-");
		List<GridBean> columns = new ArrayList<GridBean>();
		columns.add(column("<input type=checkbox id=impHeadCheckBox class=checkClass />", "#checkbox", "35", "center"));
		StringBuilder minWidths = new StringBuilder("40");
		StringBuilder headerMenu = new StringBuilder("false");
		for (int j = 0; j < selectedCellHeads.length; j++) {
			if (!"".equals(selectedCellHeads[j])) {
				columns.add(column(PageUtil.i18n(columnLabels.get(j + 1)), "cell" + j,
						j == selectedCellHeads.length - 1 ? "*" : "83", "left"));
				minWidths.append(",60");
				headerMenu.append(",false");
			}
		}
		JSONObject header = new JSONObject();
		try {
			header.put("columnList", JsonUtil.listToJson(columns));
			header.put("minWidthBuffer", minWidths);
			header.put("headerMenuBuffer", headerMenu);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		printWriter(header);
		return null;
	}

	/** Writes the preview's rows: {"rows": [{"id": 1000 + i, "data": [check box, the selected cells of row i]}]}. */
	public String getGridData() {
		JSONArray rows = new JSONArray();
		try {
			for (int i = 1; i < result.length; i++) {
				JSONArray data = new JSONArray();
				data.put("<input type='checkbox' name='impIds' class='checkClass' value='" + i + "'/>");
				for (String cell : selectedCellHeads) {
					if (!"".equals(cell)) {
						data.put(StringEscapeUtils.escapeHtml4(result[i][Integer.parseInt(cell)]));
					}
				}
				rows.put(new JSONObject().put("id", i + 1000).put("data", data));
			}
			printWriter(new JSONObject().put("rows", rows));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	/** Writes content's text with its ${key}s replaced: the import replies are HTML texts like the progress texts. */
	@Override
	public void printWriter(Object content) {
		super.printWriter(PageUtil.i18n(String.valueOf(content)));
	}

	/** The generic import has no mapping of rows to entities here: each import of the module is its own method. */
	public String importData() {
		return null;
	}

	private static GridBean column(String label, String id, String width, String align) {
		GridBean column = new GridBean();
		column.setLabel(label);
		column.setId(id);
		column.setWidth(width);
		column.setType("ro");
		column.setSort("na");
		column.setAlign(align);
		column.setValign("middle");
		return column;
	}

	/** A view of type whose every call goes to the object current gives at that moment. */
	private static <X> X current(Class<X> type, Supplier<X> current) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			try {
				return method.invoke(current.get(), args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}));
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setFileFileName(String fileFileName) {
		this.fileFileName = fileFileName;
	}

	public void setStartRowStr(String startRowStr) {
		this.startRowStr = startRowStr;
	}
}
