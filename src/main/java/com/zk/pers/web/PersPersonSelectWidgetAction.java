/*
 * Answers a person-picker widget on a web page in two ways: whether a set of departments holds any
 * matching people, and which people listed by PIN in an uploaded txt, csv or xls file exist. Both
 * requests take a "modulePerson" parameter. It must pass checkEntityName before being capitalised
 * and formatted into an HQL template, with a "person." prefix for any module other than "person".
 * Replies are written straight to the response and the action methods return null. Any exception
 * is logged and answered with {'result': 0}.
 */
package com.zk.pers.web;

import com.zk.base.util.BaseStringUtil;
import com.zk.common.aop.annotation.LogOperateObject;
import com.zk.common.util.ImportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.web.CrudAction;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
@LogOperateObject("PersPersonSelectWidget")
public class PersPersonSelectWidgetAction extends
		CrudAction<PersPerson, IPersPersonBiz> {
	private static Logger logger = Logger
			.getLogger(PersPersonSelectWidgetAction.class);
	/**
	 * The upload and its client-side name are set through the setters; checkUploadFile reads the
	 * extension from fileFileName and the content from file.
	 */
	private File file;
	private String fileFileName;
	@Autowired
	private IPersDepartmentBiz persDepartmentBiz;
	
	/**
	 * 根据部门获取人员;
	 * @throws Exception
	 */
	public String getPersonByDept() throws Exception {
		try {
			//获取参数;
			String deptId = request.getParameter("deptId");
			// A missing parameter becomes "", which checkIdList accepts because its single empty
			// element is skipped.
			deptId = ("".equals(deptId) || deptId == null) ? "" : deptId;
			// Throws NumberFormatException on any non-integer element, which the catch below turns
			// into {'result': 0} before any query runs.
			checkIdList(deptId);
			String modulePerson = request.getParameter("modulePerson");
			// A null or non-identifier value throws IllegalArgumentException here, so only a plain
			// identifier is formatted into the HQL.
			checkEntityName(modulePerson);
			String filter = "";//普通人员: 不需要前缀;
			//其他模块人员: 要添加前缀;
			if (!modulePerson.equals("person")) {
				// For example, "accPerson" gets the prefix "person." and is capitalised below to
				// "AccPerson"; "person" keeps an empty prefix and becomes "Person".
				filter = "person.";
			}
			//调整首字母大小写;
			modulePerson = modulePerson.substring(0, 1).toUpperCase()
					+ modulePerson.substring(1);
			
			
			List<String> deptIdList = BaseStringUtil.strToList(deptId);
			String sql = SQLUtil.getHQL("pers.personSelectWidgetAction.getPersonId");
			//部门超过1000个时分批查询,查到人员即停止;
			int tempCount = 0;
			// 2500 ids are queried as chunks of 1000, 1000 and 500, and the loop stops at the
			// first chunk whose count is above zero.
			if(deptIdList.size() > 1000) {
				List<List<String>> valuePartition = ListUtils.partition(deptIdList, 1000);
				for (List<String> tempDeptIds : valuePartition) {
					String tempSql = String.format(sql, modulePerson, filter,
							BaseStringUtil.getSqlParamFromList(tempDeptIds, ",") , 
							filter, PersConstUtil.PERSON_NORMAL, filter, PersConstUtil.PERSON_TYPE_EMPLOYEE);
					// The first row of the query result is parsed as an integer count.
					tempCount = Integer.parseInt(biz.find(tempSql).get(0).toString());
					if(tempCount > 0)break;
				}
			}else {
				// Up to 1000 ids go into the template as the raw comma-separated parameter string.
				String tempSql = String.format(sql, modulePerson, filter, deptId, 
						filter, PersConstUtil.PERSON_NORMAL, filter, PersConstUtil.PERSON_TYPE_EMPLOYEE);
				tempCount = Integer.parseInt(biz.find(tempSql).get(0).toString());
			}
			String isHasData = "0";
			JSONObject retJson = new JSONObject();
			if (tempCount > 0) {
				isHasData = "1";
			}
			// The reply carries only "1" or "0" under "personIds", not the ids themselves.
			retJson.put("personIds", isHasData);
			printWriter(retJson);
		} catch (Exception e) {
			logger.error("",e);
			printWriter("{'result': 0}");
		}
		return null;
	}

	// 导入
	public String checkUploadFile() throws Exception {
		try {
			// The extension is the text after the last dot and is compared case-sensitively, so
			// "CSV" or "xlsx" leave result null and nothing is written back.
			String fileType = getFileFileName().substring(
					getFileFileName().lastIndexOf(".") + 1,
					getFileFileName().length());
			String[][] result = null;
			if (fileType.equals("txt") || fileType.equals("csv"))
				result = ImportUtil.getCsvData(file, 0, "");
			else if (fileType.equals("xls"))
				result = ImportUtil.getExcelData(file, 0);
			if (result != null) {
				String modulePerson = request.getParameter("modulePerson");
				checkEntityName(modulePerson);
				// Selects pin and id either on the entity itself or through its person
				// association.
				String findField = "e.pin, e.id";
				if (!modulePerson.equals("person")) {
					findField = "e.person.pin, e.person.id";
				}
				modulePerson = modulePerson.substring(0, 1).toUpperCase()
						+ modulePerson.substring(1);
				String sql = SQLUtil.getHQL("pers.personSelectWidgetAction.getPersonInfo");
				sql = String.format(sql, findField, modulePerson);
				List<?> personList = biz.find(sql);
				Object[] personObj = null;
				Map<String,String> personMap = new HashMap<String,String>();
				// Builds a pin-to-id map over every person of the module; if a pin repeats, the
				// last row wins.
				for(int i = 0,l = personList.size();i < l;i++){
					personObj = (Object[])personList.get(i);
					personMap.put(personObj[0].toString(), personObj[1].toString());
				}
				JSONObject resultJson = new JSONObject();
				List<String> listAdd = new ArrayList<String>();
				List<String> listDrop = new ArrayList<String>();
				// The first two rows of the file are skipped, and only the first column is read as
				// the PIN.
				for (int i = 2; i < result.length; i++) {
					if (null == result[i])
						continue;
					String pin = result[i][0].toString();
					if (!"".equals(pin)) {
						if(personMap.containsKey(pin)){
							listAdd.add(personMap.get(pin));
						}else{
							listDrop.add(pin);
						}
					}
				}
				resultJson.put("result", 1);
				// A HashSet drops ids repeated in the file.
				resultJson.put("listAdd", new HashSet<String>(listAdd));
				int count = listDrop.size();
				resultJson.put("dropCount", count);
				String message = "";
				// For 1 to 30 unknown PINs all are listed; above 30 only the first 30 are listed
				// while dropCount keeps the full total. Stripping the first and last character of
				// "[a, b]" yields "a, b".
				if(count > 0 && count <= 30){
					message = String.format(PageUtil.i18n(request,"${pers_widget_noPersonHint1}"), count,listDrop.toString().substring(1,listDrop.toString().length()-1));
				}else if(count > 30){
					listDrop = listDrop.subList(0, 30);
					message = String.format(PageUtil.i18n(request,"${pers_widget_noPersonHint2}"), count,listDrop.toString().substring(1,listDrop.toString().length()-1));
				}
				resultJson.put("message", message);
				printWriter(resultJson);
			}
		} catch (Exception e) {
			logger.error("",e);
			printWriter("{'result': 0}");
		}
		return null;
	}
	
	/**
	 * Throws IllegalArgumentException unless the name is non-empty and every character is legal in
	 * a Java identifier, so "acc.person" is rejected.
	 */
	private static void checkEntityName(String name) {
		if (name == null || name.isEmpty()
				|| !Character.isJavaIdentifierStart(name.charAt(0))) {
			throw new IllegalArgumentException("modulePerson");
		}
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i))) {
				throw new IllegalArgumentException("modulePerson");
			}
		}
	}

	/**
	 * Only validates: "1, 2,,3" passes, while "1a" throws NumberFormatException.
	 */
	private static void checkIdList(String ids) {
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				Integer.parseInt(id.trim());
			}
		}
	}

	//暂停200毫秒
	public String jsSleep(){
		try {
			// Waits 200 ms and then writes an empty reply; an interruption is only logged.
			Thread.sleep(200);
			printWriter("");
		} catch (Exception e) {
			logger.error("",e);
		}
		return null;
	}

	public String getFileFileName() {
		return fileFileName;
	}

	public void setFileFileName(String fileFileName) {
		this.fileFileName = fileFileName;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
}
