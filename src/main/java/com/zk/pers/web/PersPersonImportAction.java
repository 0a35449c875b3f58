/*
 * Runs a session-scoped person import: it previews an uploaded sheet as a grid, then validates the
 * rows and stores them. getGridHeader splits the dash-separated selectedCellHeadStr parameter into
 * the inherited selectedCellHeads field and returns one checkbox column plus one column for each
 * non-empty part. getGridData walks the inherited result array from its second row and emits
 * escaped cells for those same parts. importPersInfo parses an Excel upload into rows whose keys
 * it treats as pins, checks size and license limits, and checks each row against the file and
 * stored data, reporting failures through ProcessUtil. It saves valid rows in batches of 888, and
 * its finally block clears result, selectedCellHeads and selectedRows.
 */
package com.zk.pers.web;

import com.google.common.collect.Maps;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.common.aop.annotation.LogOperateObject;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.bean.GridBean;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.guard.license.bean.Module;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.JsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ImportCrudAction;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersCertificateBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;
import com.zk.pers.util.PersXmlUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 人员相关操作
 */
@SuppressWarnings("rawtypes")
@Controller
@Scope("session")
@LogOperateObject(value="PersPerson")
public class PersPersonImportAction extends ImportCrudAction<PersPerson, IPersPersonBiz> implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances; every catch block logs the exception with an empty message.
	 */
	private static Logger logger=Logger.getLogger(PersPersonImportAction.class);
	@Autowired
	private IPersIssueCardBiz issueCardBiz;
	/**
	 * Asks whether each imported card number is already stored for a pin other than the row's own.
	 */
	@Autowired
	private IPersCardBiz cardBiz;
	/**
	 * Looks up a stored certificate by number so numbers owned by other persons can be rejected.
	 */
	@Autowired
	private IPersCertificateBiz certBiz;
	/**
	 * Supplies the department map that is passed unchanged to every batch import call.
	 */
	@Autowired
	private IPersDepartmentBiz persDepartmentBiz;
	/**
	 * Counts stored pins among the imported ones and persons of type 0, which together drive the
	 * license check.
	 */
	@Autowired
	private IPersPersonBiz personBiz;

	/**
	 * Returns null without importing anything; rows are imported through importPersInfo.
	 */
	@Override
	@LogProp
	public String importData() {
		return null;
	}

	/**
	 * Scans only fields declared on entityClass itself, not inherited ones, and returns
	 * Class.toString of the first name match, e.g. "class java.lang.String" for a String field or
	 * "int" for a primitive. It returns null when nothing matches or when reflection throws.
	 */
	public String getFieldType(Class<? extends Object> entityClass, String fieldName){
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
			return null;
		}
	}

	/**
	 * 动态表头列表
	 */

	public String getGridHeader() {
		try {
			Map<String, String> headerMap = new HashMap<String, String>();
			List<GridBean> columnList = new ArrayList<GridBean>();

			StringBuffer minWidthBuffer = new StringBuffer();
			StringBuffer headerMenuBuffer = new StringBuffer();

			// The first column is a fixed 35-wide read-only checkbox header; every later column
			// also adds one entry to each width and menu buffer.
			GridBean gridBean = new GridBean();
			gridBean.setLabel("<input type=checkbox id=impHeadCheckBox class=checkClass />");
			gridBean.setId("#checkbox");
			gridBean.setWidth("35");
			gridBean.setType("ro");
			gridBean.setSort("na");
			gridBean.setAlign("center");
			gridBean.setValign("middle");
			columnList.add(gridBean);

			// Each entry ends with a comma, and the final comma is cut off when the buffers are
			// put into headerMap.
			minWidthBuffer.append("40,");
			headerMenuBuffer.append("false,");
			// A missing parameter throws inside the try, so the error is logged and nothing is
			// written. The split keeps empty middle parts, so "0--2" gives ["0","","2"] and builds
			// columns for positions 0 and 2 only.
			String selectedCellHeadStr = request.getParameter("selectedCellHeadStr");
			System.out.println("selectedCellHeadStr==" + selectedCellHeadStr);
			selectedCellHeads = selectedCellHeadStr.split("-");

			// Labels are keyed by 1-based position, so the j-th part always gets label j+1
			// whatever digit it holds; positions beyond 10 get a null label.
			Map<Integer, String> map = new HashMap<Integer, String>();
			map.put(1, "${pers_person_pin}<span style='color:red'>*</span>");// 人员编号
			map.put(2, "${pers_person_firstName}");// 姓名
			map.put(3, "${pers_dept_deptNo}");// 部门编号
			map.put(4, "${pers_card_cardNo}");// 卡编号
			map.put(5, "${pers_person_gender}");// 性别
			map.put(6, "${pers_person_password}");// 密码
			map.put(7, "${common_linkIO_mobileNo}");// 电话号码
			map.put(8, "Create Time");
			map.put(9, "${pers_person_email}");// 邮箱
			map.put(10, "${pers_person_birthday}");// 生日

			// The outer loop runs exactly once.
			for (int i = 0; i < 1; i++) {
				for (int j = 0; j < selectedCellHeads.length; j++) {
					if (!"".equals(selectedCellHeads[j])) {
						gridBean = new GridBean();
						gridBean.setLabel(map.get(j + 1));
						// The id and the label come from the part's array position, while
						// getGridData uses the part's value as the column index.
						gridBean.setId("cell" + String.valueOf(j));
						// The last array position gets "*" so it takes the remaining width; every
						// other column is 83 wide.
						gridBean.setWidth(j == selectedCellHeads.length - 1 ? "*" : "83");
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
			// The response carries the column list as JSON plus the two comma-joined buffers.
			headerMap.put("columnList", JsonUtil.listToJson(columnList));
			headerMap.put("minWidthBuffer",
					minWidthBuffer.substring(0, minWidthBuffer.length() - 1));
			headerMap.put("headerMenuBuffer", headerMenuBuffer.substring(0,
					headerMenuBuffer.length() - 1));

			JSONObject headMap = JSONObject.fromObject(headerMap);
			printWriter(headMap);
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}

	/**
	 * 动态表格数据列表
	 */

	public String getGridData() {
		try {
			org.codehaus.jettison.json.JSONObject allDataJSONObject = new org.codehaus.jettison.json.JSONObject();
			// Row 0 of result is never emitted because the loop starts at 1.
			int rowLength = result.length;
			int cellNum = 0;

			JSONArray rowsJSONArray = new JSONArray();
			org.codehaus.jettison.json.JSONObject rowJSONObject = null;
			JSONArray dataJsonArray = null;

			for (int i = 1; i < rowLength; i++) {
				rowJSONObject = new org.codehaus.jettison.json.JSONObject();
				// Row ids are offset by 1000, so result row 1 becomes id 1001.
				rowJSONObject.put("id", i + 1000);

				dataJsonArray = new JSONArray();
				// The checkbox value is the result row index i, so a checked box identifies that
				// row.
				dataJsonArray
						.put("<input type='checkbox' onclick=isCheckedAll('impIds','impHeadCheckBox','count',checkedValidButton,noCheckedValidButton) name='impIds' class='checkClass' value='"
								+ i + "'/>");

				for (int j = 0; j < selectedCellHeads.length; j++) {
					if (!"".equals(selectedCellHeads[j])) {
						// The part's value selects the column: parts ["0","","3"] emit
						// result[i][0] and result[i][3]. A non-numeric part throws and sets retStr
						// to "400".
						cellNum = Integer.parseInt(selectedCellHeads[j]);
						// Cells are HTML-escaped because the grid renders them as markup.
						dataJsonArray.put(StringEscapeUtils.escapeHtml4(result[i][cellNum]));
					}
				}

				rowJSONObject.put("data", dataJsonArray);
				rowsJSONArray.put(rowJSONObject);
			}

			allDataJSONObject.put("rows", rowsJSONArray);
			printWriter(allDataJSONObject);
			// retStr only records the outcome; the method itself always returns null.
			retStr = "ok";
		} catch (Exception e) {
			retStr = "400";
			logger.error("", e);
		}
		return null;
	}

	/**
	 * 人员信息导入入库
	 */
	@LogProp
	public String importPersInfo() {

		// Progress moves from 5 to 20 while parsing, from 20 to 30 during validation and from 30
		// to 100 while saving; per-row errors are pushed with 0.
		ProcessUtil processUtil = new ProcessUtil();
		processUtil.beginProcess("${common_op_startProcessing}<br/>");
		// Only "Excel" is parsed; any other value leaves results empty, so the run ends with the
		// empty-data message. A missing type throws inside the try and its message is printed.
		String type = request.getParameter("fileType");
		// A blank or missing value means 0. rowIndex starts from this value and is incremented
		// before each row, so the first data row is reported as ignoreRows+1.
		startRowStr = request.getParameter("ignoreRows");
		int ignoreRows = (startRowStr != null && !"".equals(startRowStr)) ? Integer
				.parseInt(startRowStr) : 0;
		Map<String, Map<String, String>> results = new HashMap<String, Map<String, String>>();
		try {
			if (type.equals("Excel")) {
				processUtil.setProcess(processUtil.new ProcessBean(0, 5, "${pers_import_uploadFileSuccess}<br/>"));
				results = PersXmlUtil.getExcelData(file, ignoreRows);
				processUtil.setProcess(processUtil.new ProcessBean(0, 20, "${pers_import_resolutionComplete}<br/>"));
			}
		} catch (Exception e) {
			logger.error("", e);
			processUtil.finishProcess("<br/><span style='color:red'>" + e.getMessage() +"</span></br>${common_progress_finish}");
			printWriter(String.format("<span style='color:red'>" + e.getMessage() +"</span>"));
			return null;
		}
		// More than 30000 rows are rejected before any database query.
		int importDataCount = results.size();
		if (importDataCount > 30000) {
			processUtil.finishProcess(String.format("<span style='color:red'>"
					+ PageUtil.i18n("${pers_import_overData}") + "</span>",
					importDataCount) + "</br>${common_progress_finish}");
			printWriter(String.format("<br/><span style='color:red'>"
					+ PageUtil.i18n("${pers_import_overData}") + "</span>",
					importDataCount));
			return null;
		}
		// 数据为空判断
		if (0 == importDataCount) {
			processUtil.finishProcess("<br/><span style='color:red'>${pers_import_dataIsNull}</span></br>"
					+ "${common_progress_finish}");
			printWriter("<span style='color:red'>${pers_import_dataIsNull}</span>");
			return null;
		}
		String update = request.getParameter("update");
		try {
			Map<String, PersPersonBean> persPersonBeanMap = new HashMap<String, PersPersonBean>();// 保存在人员表的参数
			PersPersonBean personBean = null;
			String personPwd = "";
			int rowIndex = ignoreRows;
			// Rows whose password appears in this list fail the duress-password check.
			List<String> forcePwdList = biz.getForcePwdList();// 获取所有胁迫密码
			// Together with the maps below, this is used as a set across the whole file to catch
			// values repeated within it. A value is recorded even when its row later fails.
			Map<String, String> pwdMaps = new HashMap<String, String>();
			Map<String, String> pwds = new HashMap<String, String>();
			Map<String, String> cards = new HashMap<String, String>();
			Map<String, String> cars = new HashMap<String, String>();
			Map<String, String> pins = new HashMap<String, String>();
			Map<String, String> certNumberMaps = new HashMap<String, String>();
			Map<String, String> certNumbers = new HashMap<String, String>();
			List<String> pinList = new ArrayList<String>();
			List<String> existPinList = new ArrayList<String>();
			for (Map.Entry<String, Map<String, String>> entry : results.entrySet()) {
				pinList.add(entry.getKey());
			}
			// 重复人员编号数量(需要更新的数量)
			int dataCount = personBiz.getPinCountByPinList(pinList);
			// 即将导入的不重复数量 + 系统中的人员数量 
			int personSize = personBiz.getIdCountByPersonType((short) 0).intValue() + importDataCount - dataCount;
			// personSize is stored type-0 persons plus imported pins not yet stored. For example,
			// 1000 stored and 50 rows of which 10 exist gives 1040, which is compared with the
			// licensed count or, without a license, the trial count.
			ModuleBean moduleBean = LicenseUtil.getLicenseContext().getLicenseModule("systempers");// 人员模块
			int count = 0;
			if (moduleBean.licenseAvaiable()) {
				count = LicenseUtil.getLicenseContext().getControlCount(Module.MODULE_SYSTEM_PERS);
			} else {
				count = LicenseUtil.getTrialControlCount("systempers");
			}
			if (personSize > count) {
				processUtil.finishProcess(String.format(
						"<span style='color:red'>"
								+ PageUtil.i18n("${common_license_importMaxCount}")
								+ "</span>", importDataCount + personSize));
				printWriter(String.format(
						"<span style='color:red'>"
								+ PageUtil.i18n("${common_license_importMaxCount}")
								+ "</span>", importDataCount));
				return null;
			}
			// "导入时不覆盖原人员信息"为选中状态时，查询已经存在的人员
			if (!"yes".equals(update)) {
				// Runs only when update isn't "yes". The LinkedHashSet removes duplicate pins
				// while keeping their order, and these pins are later rejected as repeats; with
				// "yes" the list stays empty, so existing persons get updated.
				existPinList = biz.getPinListByPinList(pinList);
				existPinList = new ArrayList<String>(new LinkedHashSet<String>(existPinList));
			}
			for (Map.Entry<String, Map<String, String>> entry : results.entrySet()) {
				Map<String, String> map = entry.getValue();
				personBean = new PersPersonBean();
				// Each column key fills one bean property. "dept.name" is ignored, and gender is
				// set only when the text matches the localized female or male word. Keys
				// containing "attrValue" go into a lazily created attrMap, and all other keys are
				// dropped.
				for (Map.Entry<String, String> item : map.entrySet()) {
					switch (item.getKey()) {
					case "pin":
						personBean.setPin(item.getValue());
						break;
					case "name":
						personBean.setName(item.getValue());
						break;
					case "lastName":
						personBean.setLastName(item.getValue());
						break;
					case "dept.code":
						personBean.setDeptCode(item.getValue());
						break;
					case "dept.name":
						break;
					case "validCardNo":
						personBean.setCardNo(item.getValue());
						break;
					case "carPlate":
						personBean.setCarPlate(item.getValue());
						break;
					case "certType":
						personBean.setCertType(item.getValue());
						break;
					case "certNumber":
						personBean.setCertNumber(item.getValue());
						break;
					case "gender":
						if(PageUtil.i18n("${pers_person_female}").equals(item.getValue())) {
							personBean.setGender("F");
						} else if(PageUtil.i18n("${pers_person_male}").equals(item.getValue())) {
							personBean.setGender("M");
						}
						break;
					case "personPwd":
						personPwd = item.getValue();
						break;
					case "selfPwd":
						personBean.setSelfPwd(item.getValue());
						break;
					case "mobilePhone":
						personBean.setMobilePhone(item.getValue());
						break;
					case "email":
						personBean.setEmail(item.getValue());
						break;
					case "birthday":
						personBean.setBirthdayStr(item.getValue());
						break;
					default:
						if(item.getKey().contains("attrValue")) {
							Map<String, String> attrMap = personBean.getAttrMap();
							if(attrMap == null) {
								attrMap = Maps.newHashMap();
								personBean.setAttrMap(attrMap);
							}
							attrMap.put(item.getKey(), item.getValue());
						}
						break;
					}
				}
				rowIndex++;// 行号
				// checkData starts with the basic validation text; each later problem is appended
				// after ", ", and a non-blank result fails the row.
				String checkData = PersPersonUtil.checkData(rowIndex, personBean);// 数据验证
				// 有效卡号
				boolean isExistCard = false;// 文件内卡号是否有重复
				if(StringUtils.isNotBlank(personBean.getCardNo())) {
					// 多张卡号拆分
					String[] cardArray = personBean.getCardNo().split(PersConstUtil.CARD_SPLIT);
					String cn=null;
					for(int j = 0;j<cardArray.length;j++){
						cn = cardArray[j];
						boolean check = cardBiz.checkCardNoNotPinIsExist(cn, personBean.getPin());
						if(check) {
							checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_cardExist}"), StringEscapeUtils.escapeHtml4(cn));
						}
						// 卡号是否重复
						if (cards.containsKey(cn)) {
							isExistCard = true;
							break;
						} else {
							cards.put(cn, cn);
						}
					}
				}
				if (isExistCard) {
					checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_cardExist}"), StringEscapeUtils.escapeHtml4(personBean.getCardNo()));
				}
				
				// 有效车牌(判断是否存在停车场模块)
				if(AuthOperateUtil.isExistInSystemModule("park") && StringUtils.isNotBlank(personBean.getCarPlate())) {
					// 多个车牌拆分
					String[] carPlateArray = personBean.getCarPlate().split(PersConstUtil.CARD_SPLIT);
					// More than 6 plates fail with the max message without any format check.
					String carPlate=null;
					// 个人有效车牌数量判断
					int carPlateCount = carPlateArray.length;
					if(carPlateCount <= 6) {
						for(int j = 0;j<carPlateCount;j++){
							carPlate = carPlateArray[j];
							//------验证车牌正则格式------
							Pattern pattern = Pattern.compile("^[\u4e00-\u9fa5|WJ]{1}[A-Z]{1}[A-Z0-9]{4,5}[0-9_A-Z\u4e00-\u9fa5]{1}$");
							Matcher matcher = pattern.matcher(carPlate);
							// 车牌格式判断
							if(!matcher.matches()) {
								checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_personPlateFormat}"), StringEscapeUtils.escapeHtml4(carPlate));
								break;
							}
							//----------------------------
							Object retObj = InvokeUtil.invokeObjMethod("parkCarNumberBiz", "validCarPlate", new Class[]{String.class, String.class, String[].class}, new Object[]{carPlate, personBean.getPin(), carPlateArray}, true);
							String retString = String.valueOf(retObj);
							if("exist".equals(retString)){
								checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_personPlateRepeat}"), StringEscapeUtils.escapeHtml4(carPlate));
								break;
							}else if("max".equals(retString)){
								checkData = checkData +", "+ PageUtil.i18n("${pers_import_personPlateMax}");
								break;
							}
							// 车牌是否重复
							if (cars.containsKey(carPlate)) {
								checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_filePlateRepeat}"), StringEscapeUtils.escapeHtml4(carPlate));
								break;
							} else {
								cars.put(carPlate, carPlate);
							}
						}
					} else {
						checkData = checkData +", "+ PageUtil.i18n("${pers_import_personPlateMax}");
					}
				}
				
				// 胁迫密码
				boolean isExistPwd = false;
				// pwdMaps gains the password when getPersonsByPwdAndPin returns a non-empty list,
				// and pwds catches a password that repeats within the file.
				if(StringUtils.isNotBlank(personPwd)) {
					List<PersPerson> tempPersons = biz.getPersonsByPwdAndPin(personPwd, personBean.getPin());
					if(Validator.isNotNull(tempPersons)) {
						pwdMaps.put(personPwd, personPwd);
					}
					//excel内胁迫密码是否有重复
					if (!pwds.containsKey(personPwd)) {
						pwds.put(personPwd, personPwd);
					} else {
						isExistPwd = true;
					}
				}
				//胁迫密码判断(三种情况)
				if(isExistPwd || (forcePwdList!=null && forcePwdList.contains(personPwd)) || (personPwd!=null && pwdMaps.containsKey(personPwd))) {
					checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_personDuressPwd}"), StringEscapeUtils.escapeHtml4(personPwd));
				}
				// 人员编号是否重复
				boolean isExistPin = false;
				// Only the second and later rows with the same pin count as repeats; the first
				// occurrence can still pass.
				if(StringUtils.isNotBlank(personBean.getPin())) {
					if (!pins.containsKey(personBean.getPin())) {
						pins.put(personBean.getPin(), personBean.getPin());
					} else {
						isExistPin = true;
					}
				}
				//pin被其他人员使用
				if (isExistPin || (personBean.getPin() != null && existPinList.contains(personBean.getPin()))) {
					checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_pinIsRepeat}"), StringEscapeUtils.escapeHtml4(personBean.getPin()));
				}
				// 验证证件唯一性
				PersCertificate persCertificate = null;
				// 文件内证件号码是否有重复
				boolean isExistCertNumber = false;
				if (StringUtils.isNotBlank(personBean.getCertNumber())) {
					// A certificate found under another person's pin marks the number as taken;
					// the same number repeated within the file is also rejected.
					persCertificate = certBiz.findUniqueByProperty("certNumber",personBean.getCertNumber());
					// 如果证件号存在，并不是这个人员的，则加入重复缓存
					if (persCertificate != null && !persCertificate.getPerson().getPin().equals(personBean.getPin())) {
						certNumberMaps.put(personBean.getCertNumber(), personBean.getCertNumber());
					}
					// 判断EXCEL内部是否有重复项
					if (!certNumbers.containsKey(personBean.getCertNumber())) {
						certNumbers.put(personBean.getCertNumber(),personBean.getCertNumber());
					} else {
						isExistCertNumber = true;
					}
				}
				// 证件号是否重复
				if (isExistCertNumber|| (personBean.getCertNumber() != null && certNumberMaps.containsKey(personBean.getCertNumber()))) {
					checkData = checkData +", "+ String.format(PageUtil.i18n("${pers_import_certNumberExist}"), StringEscapeUtils.escapeHtml4(personBean.getCertNumber()));
				}
				// Repeated separators are collapsed and a leading or trailing ", " is trimmed, so
				// ", , card X" becomes "card X". It is then formatted with rowIndex into the fail
				// message, and the row is skipped.
				if (StringUtils.isNotBlank(checkData)) {
					checkData=checkData.replaceAll("(, )+", ", ").replaceAll("^(, )|(, )$", "");
					checkData = String.format("<span style='color:red'>" + PageUtil.i18n("${pers_import_fail}")+"</span><br/>", rowIndex, checkData);
					processUtil.setProcess(processUtil.new ProcessBean(0, 0, checkData));
					continue;
				}
				//卡号拆分 第一张为主卡，其余为补领卡
				if(StringUtils.isNoneBlank(personBean.getCardNo())) {
					// With limit 2, the first card becomes the main card and all remaining cards
					// stay joined, still separated, in supplyCards.
					String[] cardNoArray = personBean.getCardNo().split(PersConstUtil.CARD_SPLIT, 2);
					personBean.setCardNo(cardNoArray[0]);
					if(cardNoArray.length == 2) {
						personBean.setSupplyCards(cardNoArray[1]);
					}
				}
				
				
				personBean.setPersonPwd(personPwd);
				// Beans are keyed by pin; a repeated pin has already failed, so no valid row
				// replaces another.
				persPersonBeanMap.put(personBean.getPin(), personBean);
				// Validation progress fills the range from 20 to 30 in proportion to rows
				// processed.
				processUtil.setProcess(processUtil.new ProcessBean(0, 20 + (int) (((rowIndex - 1) * 1.0 / importDataCount) * 10)));
			}
			// 定义返回结果
			Map<String, Integer> rs = new HashMap<String, Integer>();
			rs.put("add", 0);// 新增人员
			rs.put("update", 0);// 修改人员
			if (Validator.isNotNull(persPersonBeanMap.values())) {
				logger.info("begin import person data....");
				Map<String, PersDepartment> persdepartMap = persDepartmentBiz.getAllPersDepartmentMap();
				Map<String, PersPersonBean> tempMap = new HashMap<String, PersPersonBean>();
				int i = 0;
				int total = persPersonBeanMap.size();
				// 分批导入
				for (String key : persPersonBeanMap.keySet()) {
					tempMap.put(key, persPersonBeanMap.get(key));
					i++;
					if (i % 888 == 0) {
						processUtil.setProcess(processUtil.new ProcessBean(0, 30 + (int) ((i * 1.0 / total) * 70)));
						// Each batch passes the keys and beans of tempMap, and
						// "yes".equals(update) says whether existing persons are overwritten.
						rs = biz.importPersonData(persdepartMap,
								tempMap.keySet(), tempMap.values(), "yes"
										.equals(update));
						tempMap = new HashMap<String, PersPersonBean>();
					}
				}
				if (tempMap.size() > 0) {
					rs = biz.importPersonData(persdepartMap,
							tempMap.keySet(), tempMap.values(), "yes"
									.equals(update));
					processUtil.setProcess(processUtil.new ProcessBean(0, 30 + (int) ((i * 1.0 / total) * 70)));
				}
			}
			logger.info("---------------import data complete-----------------");
			// The summary counts valid beans as imported and every other parsed row as failed.
			StringBuffer rsBuffer = new StringBuffer(String.format(
					PageUtil.i18n("${pers_import_result}<br/>"),
					persPersonBeanMap.values().size(),
					importDataCount - persPersonBeanMap.values().size()));

			processUtil.finishProcess(rsBuffer.toString() + "${common_progress_finish}");
			printWriter(rsBuffer);
		} catch (Exception e) {
			processUtil.finishProcess("<span style='color:red'>${pers_import_dataSaveFail}</span></br>"
					+ "${common_progress_finish}");
			printWriter("<span style='color:red'>${pers_import_dataSaveFail}</span>");
			logger.error("", e);
			return null;
		} finally {
			// The finally block runs for exits after the first try block, including the license
			// rejection. The earlier parse, size and empty-data returns leave these fields set.
			result = null;
			selectedCellHeads = null;
			selectedRows = null;
		}
		return null;
	}
}
