/*
 * Handles importing biometric templates from a sheet already parsed into the inherited `result`
 * array, whose row 0 every method skips. `getGridHeader` stores the chosen column list from the
 * request in `selectedCellHeads` and prints preview column definitions as JSON. `getGridData`
 * reads `selectedCellHeads` to print the matching preview rows. `importBiotemplateData` validates
 * each row against request-supplied column indices, passes the valid rows to the biz in batches,
 * and reports progress through a `ProcessUtil`. Because the class is session-scoped, these fields
 * persist between requests, and the import clears them once it ends.
 */
package com.zk.pers.web;

import com.zk.common.aop.annotation.LogOperateObject;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.bean.GridBean;
import com.zk.common.util.JsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ImportCrudAction;
import com.zk.pers.bean.PersBiotemplateQueryBean;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersCertificateBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * One instance lives per HTTP session, so `result`, `selectedCellHeads` and `selectedRows` carry
 * over from one request to the next within that session.
 */
@Controller
@Scope("session")
@LogOperateObject("PersPerson")
public class PersBiotemplateImportAction extends ImportCrudAction<PersBioTemplate, IPersBioTemplateBiz> implements
		Serializable {

	private static final long		serialVersionUID	= 1L;

	private static Logger			logger				= Logger.getLogger(PersBiotemplateImportAction.class);

	@Autowired
	private IPersIssueCardBiz		issueCardBiz;

	@Autowired
	private IPersCardBiz			cardBiz;
	@Autowired
	private IPersCertificateBiz		certBiz;
	@Autowired
	private IPersDepartmentBiz		persDepartmentBiz;
	/**
	 * Used during import to confirm that each row's pin belongs to an existing person.
	 */
	@Autowired
	private IPersPersonBiz			personBiz;
	
	@Autowired
	private IPersBioTemplateBiz		persBioTemplateBiz;

	/**
	 * 导入生物模板数据
	 */
	@SuppressWarnings({})
	@LogProp
	public String importBiotemplateData() {
		ProcessUtil processUtil = new ProcessUtil();
		processUtil.beginProcess("${common_op_startProcessing}<br/>");
		List<String[]> importDataList = new ArrayList<String[]>();
		// Counts every row after row 0, null ones included, while `importDataList` keeps only
		// non-null rows. For example, a `result` of length 5 with one null row gives a count of 4
		// and a list of 3, so the final failure count includes the null row.
		int importDataCount = this.result.length - 1;
		for (int i = 1; i < this.result.length; i++) {
			if (null != this.result[i]) {
				importDataList.add(this.result[i]);
			}
		}
		// Above 30000 rows nothing is imported; the count fills the `%` placeholder in the
		// localized message.
		if (importDataCount > 30000) {
			processUtil.finishProcess(String.format(
							"<span style='color:red'>" + PageUtil.i18n("${pers_import_overData}") + "</span>",
							importDataCount)
							+ "</br>${common_progress_finish}");
			printWriter(String.format("<span style='color:red'>" + PageUtil.i18n("${pers_import_overData}")
							+ "</span>", importDataCount));
			return null;
		} else if (0 == importDataCount) {
			processUtil.finishProcess("<span style='color:red'>${pers_import_dataIsNull}</span></br>${common_progress_finish}");
			printWriter("<span style='color:red'>${pers_import_dataIsNull}</span>");
			return null;
		}

		// Only the exact value "yes" becomes `true` in the biz calls below.
		String update = request.getParameter("update");
		try {
			StringBuffer rsBuffer = new StringBuffer();
			// Each parameter is a column index into a row array, given as a string. A blank
			// parameter leaves that field null, and a non-numeric one throws, which sends control
			// to the catch block.
			String pinColumnIndex = request.getParameter("pin");
			String nameColumnIndex = request.getParameter("name");
			String lastNameColumnIndex = request.getParameter("lastName");
			String validTypeColumnIndex = request.getParameter("validType");
			String bioTypeColumnIndex = request.getParameter("bioType");
			String versionColumnIndex = request.getParameter("version");
			String templateNoColumnIndex = request.getParameter("templateNo");
			String templateNoIndexColumnIndex = request.getParameter("templateNoIndex");
			String templateColumnIndex = request.getParameter("template");
			// Keyed by the row's position in `importDataList`, and holds only rows that passed
			// every check.
			Map<Integer, PersBiotemplateQueryBean> persBiotemplateBeanMap = new HashMap<Integer, PersBiotemplateQueryBean>();

			PersBiotemplateQueryBean persBiotemplateQueryBean = null;
			String pin = "";
			String name = "";
			String lastName = "";
			String validType = "";
			String bioType = "";
			String version = "";
			String template = "";
			String templateNo = "";
			String templateNoIndex = "";
			int rowIndex = 0;
			String[] biotemplateArray = null;
			Map<String, String> templateMaps = new HashMap<String,String>();
			// Records each template string seen earlier in this import so that a later identical
			// template is rejected.
			Map<String, String> templates = new HashMap<String,String>();
			int total0 = importDataList.size();
			for (int i = 0; i < importDataList.size(); i++) {
				// Sheet row number used in messages. For example, with `startRowStr` "1", the
				// first list entry (`i` = 0) is reported as row 2.
				rowIndex = i + 1 + Integer.parseInt(this.startRowStr);
				biotemplateArray = importDataList.get(i);
				pin = (StringUtils.isNotBlank(pinColumnIndex) ? biotemplateArray[Integer.valueOf(pinColumnIndex)] : null);
				name = (StringUtils.isNotBlank(nameColumnIndex) ? biotemplateArray[Integer.valueOf(nameColumnIndex)]	: null);
				lastName = (StringUtils.isNotBlank(lastNameColumnIndex) ? biotemplateArray[Integer.valueOf(lastNameColumnIndex)] : null);
				validType = (StringUtils.isNotBlank(validTypeColumnIndex) ? biotemplateArray[Integer.valueOf(validTypeColumnIndex)] : null);
				bioType = (StringUtils.isNotBlank(bioTypeColumnIndex) ? biotemplateArray[Integer.valueOf(bioTypeColumnIndex)] : null);
				version = (StringUtils.isNotBlank(versionColumnIndex) ? biotemplateArray[Integer.valueOf(versionColumnIndex)] : null);
				templateNo = (StringUtils.isNotBlank(templateNoColumnIndex) ? biotemplateArray[Integer.valueOf(templateNoColumnIndex)] : null);
				templateNoIndex = (StringUtils.isNotBlank(templateNoIndexColumnIndex) ? biotemplateArray[Integer.valueOf(templateNoIndexColumnIndex)] : null);
				template = (StringUtils.isNotBlank(templateColumnIndex) ? biotemplateArray[Integer.valueOf(templateColumnIndex)] : null);
				// A non-blank result is an error message for this row; a blank result means the
				// row passed.
				String checkData = PersPersonUtil.checkBiotemplateData(rowIndex,pin,name,lastName,validType,bioType,version,templateNo,templateNoIndex,template);
				if(StringUtils.isNotBlank(pin)){
					PersPerson tempPerson = this.personBiz.findUniqueByProperty("pin", pin);
					if(tempPerson == null){
						// An unknown pin replaces any message from `checkBiotemplateData` with the
						// pin error alone.
						checkData = String.format(PageUtil.i18n("${pers_person_pinError}"), StringEscapeUtils.escapeHtml4(pin));
					}
				}
				boolean isExistTemplate = false;
				// The first occurrence of a template is kept and imported. For example, if rows 3
				// and 7 carry the same template, only row 7 fails.
				if(StringUtils.isNotBlank(template)){
					if(!templates.containsKey(template)){
						templates.put(template, template);
					}else{
						isExistTemplate = true;
					}
					
				}
				if(isExistTemplate || (template != null && templateMaps.containsKey(template))){
					checkData += (", "+String.format(PageUtil.i18n("${pers_import_templateIsRepeat}"),StringEscapeUtils.escapeHtml4(template)));
				}
				// A failed row adds its wrapped message to the report and is skipped; no bean is
				// built for it.
				if (StringUtils.isNotBlank(checkData)) {
					checkData = String.format("<span style='color:red'>" + PageUtil.i18n("${pers_import_fail}")
									+ "</span><br/>", rowIndex, checkData);
					rsBuffer.append(checkData + "<br/>");
					continue;
				}else{
					persBiotemplateQueryBean = new PersBiotemplateQueryBean();
					persBiotemplateQueryBean.setPin(pin);
					persBiotemplateQueryBean.setName(name);
					persBiotemplateQueryBean.setLastName(lastName);
					// `validType`, `templateNo` and `templateNoIndex` are parsed as `short`. If a
					// value is not a valid `short`, the parse throws and the whole import ends in
					// the catch block.
					persBiotemplateQueryBean.setValidType(Short.valueOf(validType));
					// `bioType` is matched against labels localized in the current locale. A value
					// matching none of them leaves the bean's bio type unset.
					if(PageUtil.i18n("${pers_person_universal}").equals(bioType)){
						persBiotemplateQueryBean.setBioType((short)0);
					}
					if(PageUtil.i18n("${pers_person_regFinger}").equals(bioType)){
						persBiotemplateQueryBean.setBioType(PersConstUtil.BioTemplateConstants.FP_BIO_TYPE);
					}
					if(PageUtil.i18n("${pers_person_regFace}").equals(bioType)){
						persBiotemplateQueryBean.setBioType(PersConstUtil.BioTemplateConstants.FACE_BIO_TYPE);
					}
					if(PageUtil.i18n("${pers_person_voice}").equals(bioType)){
						persBiotemplateQueryBean.setBioType((short)3);
					}
					if(PageUtil.i18n("${pers_person_iris}").equals(bioType)){
						persBiotemplateQueryBean.setBioType((short)4);
					}
					if(PageUtil.i18n("${pers_person_retina}").equals(bioType)){
						persBiotemplateQueryBean.setBioType((short)5);
					}
					if(PageUtil.i18n("${pers_person_palmPrints}").equals(bioType)){
						persBiotemplateQueryBean.setBioType((short)6);
					}
					if(PageUtil.i18n("${pers_person_regVein}").equals(bioType)){
						persBiotemplateQueryBean.setBioType(PersConstUtil.BioTemplateConstants.VEIN_BIO_TYPE);
					}
					if(PageUtil.i18n("${pers_person_metacarpalVein}").equals(bioType)){
						persBiotemplateQueryBean.setBioType(PersConstUtil.BioTemplateConstants.PALM_BIO_TYPE);
					}
					persBiotemplateQueryBean.setVersion(version);
					persBiotemplateQueryBean.setTemplate(template);
					persBiotemplateQueryBean.setTemplateNo(Short.valueOf(templateNo));
					persBiotemplateQueryBean.setTemplateNoIndex(Short.valueOf(templateNoIndex));
					persBiotemplateBeanMap.put(i, persBiotemplateQueryBean);
					// Validation fills the first half of the bar. For example, at `i` = 99 of 200
					// rows the bar shows 50 × 100 / 200 = 25.
					processUtil.setProcess(processUtil.new ProcessBean(0, (int) (((i + 1) * 1.0 / total0) * 50)));
				}
			}
			@SuppressWarnings({ "unused" })
			Map<String, Integer> rs = new HashMap<String, Integer>();
			rs.put("add", 0);
			rs.put("update", 0);
			if (Validator.isNotNull(persBiotemplateBeanMap.values())) {
				logger.info("begin import person data....");
				Map<Integer, PersBiotemplateQueryBean> tempMap = new HashMap<Integer, PersBiotemplateQueryBean>();
				int i = 0;
				// Each 888th bean triggers a biz call with the beans gathered so far, then a fresh
				// map is started. For example, 2000 valid beans are sent as 888, 888 and 224; the
				// import fills the second half of the bar, from 50 to 100.
				for (Integer key : persBiotemplateBeanMap.keySet()) {
					tempMap.put(key, persBiotemplateBeanMap.get(key));
					i++;
					if ((i % 888) == 0) {
						int total = persBiotemplateBeanMap.size();
						processUtil
								.setProcess(processUtil.new ProcessBean(0, 50 + (int) ((i * 1.0 / total) * 50)));
						rs = biz.importBiotemplateData(tempMap.keySet(), tempMap.values(), "yes".equals(update));
						tempMap = new HashMap<Integer, PersBiotemplateQueryBean>();
					}
				}
				// Sends the leftover beans that did not fill a whole batch.
				if (tempMap.size() > 0) {
					int total = persBiotemplateBeanMap.size();
					rs = biz.importBiotemplateData(tempMap.keySet(), tempMap.values(), "yes".equals(update));
					processUtil.setProcess(processUtil.new ProcessBean(0, 50 + (int) ((i * 1.0 / total) * 50)));
				}
			}
			logger.info("---------------import data complete-----------------");
			// Reports the number of imported rows and the failures, counted as `importDataCount`
			// minus that number.
			rsBuffer.append(String.format(PageUtil.i18n("${pers_import_result}<br/>"),
					persBiotemplateBeanMap.values().size(), importDataCount - persBiotemplateBeanMap.values().size()));
			processUtil.finishProcess(rsBuffer.toString() + "${common_progress_finish}");
			printWriter(rsBuffer);
		} catch (Exception e) {
			// Any exception replaces the per-row report with one generic save-failure message.
			processUtil.finishProcess("<span style='color:red'>${pers_import_dataSaveFail}</span></br>${common_progress_finish}");
			printWriter("<span style='color:red'>${pers_import_dataSaveFail}</span>");
			logger.error("", e);
		} finally {
			// Runs whether the import succeeded or failed, so a later preview or import needs the
			// sheet data and column selection set again.
			this.result = null;
			this.selectedCellHeads = null;
			this.selectedRows = null;
		}

		return null;
	}

	/**
	 * Checks only fields declared directly on `entityClass`, not inherited ones. It returns
	 * `Class.toString()` of the type, such as "class java.lang.String" or "short" for a primitive,
	 * and returns null when no field has that name.
	 */
	public String getFieldType(Class<? extends Object> entityClass, String fieldName) {
		try {
			Field[] fields = entityClass.getDeclaredFields();
			for (Field f : fields) {
				if (f.getName().equals(fieldName)) {
					return f.getType().toString();
				}
			}
			return null;
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * 获取导入数据的表头
	 */
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public String getGridHeader() {
		// A null `selectedCellHeadStr` makes the `split` below throw; the exception is only logged
		// and nothing is printed.
		try {
			Map<String, String> headerMap = new HashMap<String, String>();
			List<GridBean> columnList = new ArrayList<GridBean>();
			StringBuffer minWidthBuffer = new StringBuffer();
			StringBuffer headerMenuBuffer = new StringBuffer();
			// The leading checkbox column is always present, so both buffers end up with at least
			// one entry.
			GridBean gridBean = new GridBean();
			gridBean.setLabel("<input type=checkbox id=impHeadCheckBox class=checkClass />");
			gridBean.setId("#checkbox");
			gridBean.setWidth("35");
			gridBean.setType("ro");
			gridBean.setSort("na");
			gridBean.setAlign("center");
			gridBean.setValign("middle");
			columnList.add(gridBean);
			minWidthBuffer.append("40,");
			headerMenuBuffer.append("false,");
			String selectedCellHeadStr = request.getParameter("selectedCellHeadStr");
			System.out.println("selectedCellHeadStr==" + selectedCellHeadStr);
			// Entries are separated by "-". For example, "0-1--3" gives ["0","1","","3"], and the
			// empty entry adds no column.
			this.selectedCellHeads = selectedCellHeadStr.split("-");
			Map<Integer, String> map = new HashMap<Integer, String>();
			map.put(1, "${pers_person_pin}<span style='color:red'>*</span>");
			map.put(2, "${pers_person_firstName}");
			map.put(3, "${pers_dept_deptNo}");
			map.put(4, "${pers_card_cardNo}");
			map.put(5, "${pers_person_gender}");
			map.put(6, "${pers_person_password}");
			map.put(7, "${common_linkIO_mobileNo}");
			map.put(8, "Create Time");
			map.put(9, "${pers_person_email}");
			map.put(10, "${pers_person_birthday}");
			
			// The outer loop runs exactly once.
			for (int i = 0; i < 1; i++) {
				for (int j = 0; j < this.selectedCellHeads.length; j++) {
					if (!"".equals(this.selectedCellHeads[j])) {
						gridBean = new GridBean();
						// Labels are chosen by position, not by the entry's value. With "0-1--3",
						// positions 0, 1 and 3 take labels 1, 2 and 4. Only the final position
						// gets width "*", so no column gets it when the last entry is empty.
						gridBean.setLabel(map.get(j + 1));
						gridBean.setId("cell" + String.valueOf(j));
						gridBean.setWidth(j == this.selectedCellHeads.length - 1 ? "*" : "83");
						gridBean.setType("ro");
						gridBean.setSort("na");
						gridBean.setAlign("left");
						gridBean.setValign("middle");
						columnList.add(gridBean);
						minWidthBuffer.append("60,");
						headerMenuBuffer.append("false,");
					}
				}
			}
			headerMap.put("columnList", JsonUtil.listToJson(columnList));
			// Strips the trailing comma; this is safe because each buffer holds at least the
			// checkbox entry.
			headerMap.put("minWidthBuffer", minWidthBuffer.substring(0, minWidthBuffer.length() - 1));
			headerMap.put("headerMenuBuffer", headerMenuBuffer.substring(0, headerMenuBuffer.length() - 1));
			JSONObject jsonObject = JSONObject.fromObject(headerMap);
			printWriter(jsonObject);
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * 获取导入数据的列
	 */
	@SuppressWarnings({ "unused" })
	public String getGridData() {
		try {
			org.codehaus.jettison.json.JSONObject allDataJSONObject = new org.codehaus.jettison.json.JSONObject();
			// A null `result`, as left by a finished import, throws here; the catch block then
			// sets `retStr` to "400".
			int rowLength = this.result.length;
			int cellNum = 0;
			org.codehaus.jettison.json.JSONArray rowsJSONArray = new org.codehaus.jettison.json.JSONArray();
			org.codehaus.jettison.json.JSONObject rowJSONObject = null;
			org.codehaus.jettison.json.JSONArray dataJsonArray = null;
			for (int i = 1; i < rowLength; i++) {
				rowJSONObject = new org.codehaus.jettison.json.JSONObject();
				// The offset keeps row ids apart from the row index `i`, which the checkbox
				// carries as its value.
				rowJSONObject.put("id", i + 1000);
				dataJsonArray = new org.codehaus.jettison.json.JSONArray();
				dataJsonArray
						.put("<input type='checkbox' onclick=isCheckedAll('impIds','impHeadCheckBox','count',checkedValidButton,noCheckedValidButton)"
								+ " name='impIds' class='checkClass' value='"
								+ i
								+ "'/>");
				for (int j = 0; j < this.selectedCellHeads.length; j++) {
					if (!"".equals(this.selectedCellHeads[j])) {
						// Here each non-empty entry is read as a column number into the sheet row.
						// This differs from `getGridHeader`, which uses the entry's position.
						cellNum = Integer.parseInt(this.selectedCellHeads[j]);
						// Cell text is HTML-escaped because it is shown inside the grid markup.
						dataJsonArray.put(StringEscapeUtils.escapeHtml4(this.result[i][cellNum]));
					}
				}
				rowJSONObject.put("data", dataJsonArray);
				rowsJSONArray.put(rowJSONObject);
			}
			allDataJSONObject.put("rows", rowsJSONArray);

			printWriter(allDataJSONObject);
			// `retStr` records the outcome, while the method itself always returns null.
			retStr = "ok";
		} catch (Exception e) {
			retStr = "400";
			logger.error("", e);
		}
		return null;
	}
}
