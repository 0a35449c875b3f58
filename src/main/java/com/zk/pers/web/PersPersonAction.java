/*
 * Serves the person-management screens of a Struts2 web module: it lists people with department
 * filters, prepares the add and edit page, saves a person with a license check, photo and
 * certificate, deletes people, exports lists, biometric templates and photos, and answers a set of
 * validation requests. Request parameters are bound into the fields user, certificate, map, deptId
 * and the photo-upload fields, and the action methods read them in the same request. Saving runs
 * savePhoto, then updatePerson, then setCertificate, then biz.editPerson. That order lets the
 * stored photo path and the certificate reach the object that is persisted. getAll and the exports
 * share getAllChildDepts to build the IN lists for a department and its sub-departments. Most
 * actions write their result straight to the response and return null, so no view is rendered.
 */
package com.zk.pers.web;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.util.AuthConstUtil;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.guard.license.bean.Module;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.B64;
import com.zk.common.util.BeanUtils;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.bean.PersAttributeRuleBean;
import com.zk.pers.bean.PersPersonQueryBean;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersCertificateBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersIdentityCardInfoBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersAttributeExt;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersIdentityCardInfo;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.export.PersPersonExport;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;
import com.zk.pers.util.PersXmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Spring creates a new instance of this prototype-scoped controller on each lookup. The
 * request-bound fields below rely on that to keep one caller's values apart from another's.
 */
@Controller
@Scope("prototype")
@AuthLicenseFilterOperateAnnotation(opName = "cardPrint", licenseCode = "printcard")
public class PersPersonAction extends ExportCrudAction<PersPerson, IPersPersonBiz> {
	private static Logger logger = Logger.getLogger(PersPersonAction.class);

	@Autowired
	private IPersAttributeBiz persAttributeBiz;
	@Autowired
	private IPersDepartmentBiz persDepartmentBiz;
	@Autowired
	private IPersCardBiz persCardBiz;
	@Autowired
	private IPersCertificateBiz persCertificateBiz;
	@Autowired
	private IPersLeavePersonBiz persLeavePersonBiz;

	@Autowired
	private IPersIdentityCardInfoBiz persIdentityCardInfoBiz;

	/**
	 * The framework binds this from parameters such as user.id and user.pin through getUser and
	 * setUser. getAll, edit, isExist, checkPwd and editAuthPerson read it. getDefaultPin also
	 * assigns its pin lookups to this field, so after it returns the field holds the null from the
	 * final lookup.
	 */
	private PersPerson user = new PersPerson();

	/**
	 * Bound from the request through setMap and passed unchanged as the third argument of
	 * biz.editPerson when a person is saved.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Holds the certificate number and type posted with the person form. setCertificate copies
	 * them onto the saved person's first certificate.
	 */
	private PersCertificate certificate = new PersCertificate();

	/**
	 * When set, getAll limits the list to this department and every sub-department found by
	 * getAllChildDepts.
	 */
	private Integer deptId;

	private String username;

	/**
	 * The uploaded photo for a single person. savePhoto only uses it when personPhotoFileName is
	 * also set, and deletes the temporary file after resizing it.
	 */
	private File personPhoto;

	private String personPhotoContentType;

	private String personPhotoFileName;
	/**
	 * Files from a batch photo import. savePersonPhotos only reads the first element and takes the
	 * person's pin from personPhotoFileName.
	 */
	private File[] personPhotos;

	/**
	 * 加载页面
	 */
	@Override
	public String getAll() {

		// Hands the request-bound user to the inherited listing as its entity before
		// super.getAll() runs, so the filled-in form fields take part in the query.
		entity = user;
		// Every listing is restricted to people with status 0 and personType 0 whose department
		// also has status 0, before any department filter is added.
		pager.putConnectHql(" and e.status=0 and e.personType=0  and e.dept.status=0");
		// A department chosen on the form filters on that one department only, without its
		// children. The department is then cleared from user, so the entity passed on no longer
		// carries it.
		if ((null != user.getDept()) && (null != user.getDept().getId())) {
			PersDepartment department = persDepartmentBiz.findUniqueBy("id", user.getDept().getId());

			StringBuffer departIds = new StringBuffer("(" + department.getId() + ")");

			pager.putConnectHql(" and e.dept in " + departIds.toString());
			user.setDept(null);
		}
		// A department from the tree includes all descendants. Take department 5 with normal
		// children 7 and 9: the buffer starts as "(5", getAllChildDepts appends ",5,7,9", and the
		// closing bracket gives "(5,5,7,9)". The repeated root id is harmless inside an IN list.
		if (deptId != null) {
			PersDepartment dept = persDepartmentBiz.get(deptId);
			StringBuffer deptIds = new StringBuffer("(" + dept.getId());
			deptIds = getAllChildDepts(deptIds, dept);
			deptIds.append(")");// 加上sql的括号

			pager.putConnectHql(" and e.dept in " + deptIds.toString());
		}

		// 设置默认排序
		if ("".equals(pager.getOrderBy())) {
			pager.setOrderBy("changeTime desc,pin");
			pager.setOrderType("desc");
		}
		return super.getAll();
	}

	/**
	 * 循环递归获取子部门
	 * 
	 * @param deptIds
	 * @param dept
	 * @return
	 */
	private StringBuffer getAllChildDepts(StringBuffer deptIds, PersDepartment dept) {
		// Walks the tree depth-first and appends ",id" only for departments whose status equals
		// DEPT_NORMAL. It still recurses into every child, so normal descendants of a disabled
		// department are included. The caller must open the buffer with "(" and the root id and
		// append ")" afterwards. The same buffer is mutated and returned, and getChildDeptList
		// must not return null.
		if (dept.getStatus() == PersConstUtil.DEPT_NORMAL) {
			deptIds.append("," + dept.getId());
		}
		List<PersDepartment> childDepts = dept.getChildDeptList();
		if (childDepts.size() > 0) {
			for (PersDepartment persDepartment : childDepts) {
				getAllChildDepts(deptIds, persDepartment);
			}
		}
		return deptIds;
	}

	@Override
	public String getById() {
		// Set when a person is being added from a department selected in the left tree. It is
		// applied further down only if the person has no department yet.
		String leftListDeptId = request.getParameter("persAddDeptId"); // 左侧树根据部门新建人员
		String installLanguage = EnvironmentUtil.getInstallLanguage();
		try {

			PersPerson tempPerson = null;
			Map<String, String> valueMap = new HashMap<String, String>();
			// An id parameter means an existing person is being edited. A non-numeric id throws
			// here and ends up in the catch below, which rethrows it.
			if (request.getParameter("id") != null) {
				int id = Integer.parseInt(request.getParameter("id"));

				tempPerson = biz.get(id);
				StringBuffer deptCallData = new StringBuffer();
				// The tree widget receives "id^name^parentId". For example, department 3 named
				// Sales under department 1 gives "3^Sales^1", and a root department gives
				// "3^Sales^". A department without an id gets -999 as its parent part. The
				// trailing comma is cut off before the string is stored.
				if (null == tempPerson.getDept().getId()) {
					deptCallData.append(tempPerson.getDept().getId() + "^" + tempPerson.getDept().getName() + "^" + "-999" + ",");
				} else {
					deptCallData.append(tempPerson.getDept().getId() + "^" + tempPerson.getDept().getName() + "^" + (tempPerson.getDept().getParentDept() != null ? tempPerson.getDept().getParentDept().getId() : "") + ",");
				}
				request.setAttribute("deptCallData", ("".equals(deptCallData.toString()) ? "" : deptCallData.substring(0, deptCallData.length() - 1)));
				request.setAttribute("editPage", true);

				// 获取ID信息 从数据库中进行获取
				if (Validator.isNotNull(tempPerson.getIdCard())) {
					PersIdentityCardInfo persIdentityCardInfo = persIdentityCardInfoBiz.findUniqueBy("idCard", tempPerson.getIdCard());
					if (Validator.isNotNull(persIdentityCardInfo)) {
						request.setAttribute("persIdentityCardInfo", persIdentityCardInfo);
					}
				}
			} else {

				// For a new person the default department is the first one in natural sort order
				// among the departments visible to the logged-in account. If that filtered list is
				// empty, get(0) throws and the catch below rethrows the error.
				StringBuffer deptCallData = new StringBuffer();

				StringBuffer initHqlBuffer = new StringBuffer(SQLUtil.getHQL("pers.cardAction.getAllDept"));
				// 用于登录帐号数据权限
				String filterHqlByAssign = AuthPermUtil.getFilterHqlByUser(PersDepartment.class, "e");
				initHqlBuffer.append(filterHqlByAssign);
				StringBuffer hql = new StringBuffer(initHqlBuffer.toString());
				List<PersDepartment> deptList = biz.find(hql.toString());

				Collections.sort(deptList);
				deptCallData.append(deptList.get(0).getId() + "^" + deptList.get(0).getName() + "^" + (deptList.get(0).getParentDept() != null ? deptList.get(0).getParentDept().getId() : "") + ",");
				request.setAttribute("deptCallData", ("".equals(deptCallData.toString()) ? "" : deptCallData.substring(0, deptCallData.length() - 1)));
			}
			// A new person starts with a preset self-service password, which the page then shows.
			if (tempPerson == null) {
				tempPerson = new PersPerson();
				tempPerson.setSelfPwd("123456");
			}
			// Builds the layout of the custom attributes. rows holds each distinct positionX
			// value, tds maps each row to its sorted column positions, and attrs is keyed by the
			// row and column concatenated as text, so row 2 with column 3 gives "23".
			List<PersAttribute> attributes = persAttributeBiz.getAll();
			List<Integer> rows = new ArrayList<Integer>();
			Map<Integer, List<Integer>> maxTds = new HashMap<Integer, List<Integer>>();
			Map<String, PersAttribute> attrs = new HashMap<String, PersAttribute>();
			Map<String, String> attrMap = tempPerson.getAttrMap();
			for (PersAttribute attribute : attributes) {
				Integer row = attribute.getPositionX();
				Integer col = attribute.getPositionY();
				if (!rows.contains(row)) {
					rows.add(row);
				}
				List<Integer> colList = maxTds.get(row);

				if (colList == null) {
					colList = new ArrayList<Integer>();
				}
				colList.add(col);
				Collections.sort(colList);
				maxTds.put(row, colList);

				attrs.put("" + row + col, attribute);

				// The person's stored values live under "attrValue" plus the attribute's
				// filedIndex. Text controls are shown as stored. Other control types are converted
				// through PersPersonUtil.getValueIndex with the attribute's attrValue. The page
				// receives the results as map1, keyed by attribute name.
				String value = attrMap.get("attrValue" + attribute.getFiledIndex());
				if (StringUtils.isNotBlank(value)) {
					if ("text".equals(attribute.getControlType())) {
						valueMap.put(attribute.getAttrName(), value);
					} else {
						valueMap.put(attribute.getAttrName(), PersPersonUtil.getValueIndex(attribute.getAttrValue(), value));
					}
				}
			}
			// Rows are sorted so the page renders them top to bottom whatever order the attributes
			// came back in.
			Collections.sort(rows);

			// 证件信息
			if (tempPerson.getCertificateList().isEmpty()) {
				tempPerson.getCertificateList().add(new PersCertificate());
			}

			request.setAttribute("attrs", attrs);
			request.setAttribute("tds", maxTds);
			request.setAttribute("trs", rows);

			tempPerson.setAttributes(attributes);

			request.setAttribute("map1", valueMap);
			// 页面回显时，对字符串中的双引号进行转义
			if (StringUtils.isNotBlank(tempPerson.getName()) && (tempPerson.getName().contains("\"") || tempPerson.getName().contains("\'"))) {
				tempPerson.setName(tempPerson.getName().replaceAll("\"", "&#34").replaceAll("'", "&#39"));
			}
			if (StringUtils.isNotBlank(tempPerson.getLastName()) && (tempPerson.getLastName().contains("\"") || tempPerson.getLastName().contains("\'"))) {
				tempPerson.setLastName(tempPerson.getLastName().replaceAll("\"", "&#34").replaceAll("'", "&#39"));
			}

			// 判断是否开启工号自增加功能
			String pinSupportLetter = PropertiesUtil.getValue("pers.pinSupportLetter");
			String pinSupportIncrement = PropertiesUtil.getValue("pers.pinSupportIncrement");
			// The next pin is suggested only when the person has no pin yet, pins are digits-only
			// and auto-increment is on. edit writes the last saved pin under the Redis key
			// PER_AUTO_PIN. BigInteger adds one without overflow for long pins and drops leading
			// zeros, so "0099" becomes "100". The suggestion is dropped when it has more digits
			// than pers.pinLen: with a length of 4, 9999 leads to 10000 and nothing is suggested.
			if (Validator.isNull(tempPerson.getPin()) && "false".equals(pinSupportLetter) && "true".equals(pinSupportIncrement)) {
				Object pin = Redis.getInstance().get("PER_AUTO_PIN");
				if (Validator.isNull(pin)) {
				}
				if (Validator.isNotNull(pin)) {
					BigInteger incrementPin = new BigInteger(pin.toString());
					incrementPin = incrementPin.add(new BigInteger("1"));
					if (incrementPin.toString().length() <= Integer.valueOf(PropertiesUtil.getValue("pers.pinLen"))) {
						request.setAttribute("persPersonPin", incrementPin.toString());
					}
				}
			}

			// 左侧列表根据部门新建人员
			if (Validator.isNull(tempPerson.getDept()) && Validator.isNotNull(leftListDeptId)) {
				PersDepartment persDepartment = persDepartmentBiz.get(Integer.valueOf(leftListDeptId));
				tempPerson.setDept(persDepartment);

				StringBuffer deptCallData = new StringBuffer();
				if (null == tempPerson.getDept().getId()) {
					deptCallData.append(tempPerson.getDept().getId() + "^" + tempPerson.getDept().getName() + "^" + "-999" + ",");
				} else {
					deptCallData.append(tempPerson.getDept().getId() + "^" + tempPerson.getDept().getName() + "^" + (tempPerson.getDept().getParentDept() != null ? tempPerson.getDept().getParentDept().getId() : "") + ",");
				}
				request.setAttribute("deptCallData", ("".equals(deptCallData.toString()) ? "" : deptCallData.substring(0, deptCallData.length() - 1)));
			}

			request.setAttribute("tempPerson", tempPerson);
			request.setAttribute("formId", "person");
			// 指纹静脉 人证信息
			List<String> fingerIdList = new ArrayList<String>();
			List<String> fpTemplateList = new ArrayList<String>();
			List<String> fvIdList = new ArrayList<String>();
			List<String> fvTemplateList = new ArrayList<String>();
			PersBioTemplate fpTemplate = null;
			int fingerIdCount = 0;
			int veinIdCount = 0;
			int faceIdCount = 0;

			Set<PersBioTemplate> fpTemplateSet = tempPerson.getPersBioTemplateSet();
			Iterator<PersBioTemplate> it = fpTemplateSet.iterator();
			while (it.hasNext()) {
				fpTemplate = it.next();
				if (AuthConstUtil.FP_BIO_TYPE.equals(fpTemplate.getBioType())) {
					fingerIdList.add(String.valueOf(fpTemplate.getTemplateNo()));
					fpTemplateList.add(fpTemplate.getTemplate());
					fingerIdCount++;
				}
				// 只统计7.0版本的人脸模板
				if (AuthConstUtil.FACE_BIO_TYPE.equals(fpTemplate.getBioType())&&PersConstUtil.BioTemplateConstants.FACE_BIO_VERSION.equals(fpTemplate.getVersion())) {
					faceIdCount++;
				}

				if (AuthConstUtil.VEIN_BIO_TYPE.equals(fpTemplate.getBioType())) {
					fvIdList.add(String.valueOf(fpTemplate.getTemplateNo()) + "_" + String.valueOf(fpTemplate.getTemplateNoIndex()));
					fvTemplateList.add(fpTemplate.getTemplate());
					if (PersConstUtil.BioTemplateConstants.VEIN_BIO_VERSION.equals(fpTemplate.getVersion())) {
						veinIdCount++;
					}
				}
			}

			// Each list is turned into a JSON array of strings, so the page can read the ids and
			// template data from script.
			JSONArray fingerIdJson = new JSONArray(fingerIdList);
			JSONArray fpTemplateJson = new JSONArray(fpTemplateList);
			JSONArray fvIdJson = new JSONArray(fvIdList);
			JSONArray fvTemplateJson = new JSONArray(fvTemplateList);
			request.setAttribute("fingerIdList", fingerIdJson);
			request.setAttribute("templateList", fpTemplateJson);

			// 静脉模板
			request.setAttribute("fvIdList", fvIdJson);
			request.setAttribute("templateFVList", fvTemplateJson);
			request.setAttribute("fingerIdCount", fingerIdCount);
			// Both counts use integer division, which truncates. For example, 25 matching face
			// templates give 2, and 7 matching vein templates give 2.
			request.setAttribute("faceIdCount", faceIdCount / 12);
			request.setAttribute("fvIdCount", veinIdCount / 3);
		} catch (Exception e) {
			retStr = "400";
			logger.error("", e);
			throw new RuntimeException(e);
		}

		// The pers.pinSupportDefault property must be present. When it is "true", the page is
		// offered a random pin that is not yet in use.
		Properties appConfig = PropertiesUtil.getProperties();
		if (appConfig.getProperty("pers.pinSupportDefault").equals("true")) {
			// 随机获取pin
			String defaultPin = getDefaultPin();
			request.setAttribute("pinDefault", defaultPin);
		}

		// The Chinese installation gets its own edit view, and every other language shares the
		// default one.
		if (installLanguage.equals("zh_CN")) {
			return "editPageZH";
		} else {
			return "editPage";
		}
	}

	private String getDefaultPin() {
		Properties appConfig = PropertiesUtil.getProperties();

		// lo is the largest pin of the configured length, for example 99999 for a length of 5.
		// Each candidate is Math.random() times (lo - lo/10 + 1), plus lo/10 + 1, rounded. For a
		// length of 5 that is random × 90001 + 10000.
		long lo = (long) Math.pow(10, Integer.valueOf(appConfig.getProperty("pers.pinLen"))) - 1;
		// Repeats with no bound on attempts until it finds a candidate whose first digit is
		// neither 8 nor 9 and for which getPersonByPin finds no person.
		while (true) {
			long pin = Math.round((Math.random() * (lo - (lo / 10) + 1) + (lo / 10) + 1));
			// 工号第一位不能为 8 和 9 的数
			String numberStr = String.valueOf(pin);
			String firstnumberStr = numberStr.substring(0, 1);
			int firstnumberInt = Integer.valueOf(firstnumberStr);
			if (firstnumberInt != 8 && firstnumberInt != 9) {
				user = biz.getPersonByPin(String.valueOf(pin));
				if (null == user) {
					return (pin + "");
				}
			}

		}
	}

	/**
	 * 添加人员信息
	 */
	@LogRequest(requestParams = "user.id/user.pin")
	public String edit() {
		// Carriage returns, line feeds and tabs are removed from both name fields before anything
		// is saved.
		if (StringUtils.isNotBlank(user.getName())) {
			user.setName(user.getName().replaceAll("\r|\n|\t", ""));
		}
		if (StringUtils.isNotBlank(user.getLastName())) {
			user.setLastName(user.getLastName().replaceAll("\r|\n|\t", ""));
		}

		// 新增人员时校验许可人数
		if (Validator.isNull(user.getId())) {
			int personSize = biz.getIdCountByPersonType((short) 0);
			ModuleBean moduleBean = LicenseUtil.getLicenseContext().getLicenseModule("systempers");
			Boolean licenseResult = false;
			int count = 0;
			// true正式模块 false试用模块
			if (moduleBean.licenseAvaiable()) {
				count = LicenseUtil.getLicenseContext().getControlCount(Module.MODULE_SYSTEM_PERS);// 用户个数
				if(personSize < count){
					licenseResult = true;
				}
			} else {
				count = LicenseUtil.getTrialControlCount("systempers");
				if (personSize < count) {
					licenseResult = true;
				}
			}
			if (!licenseResult) {
				throw new ZKBusinessException(PageUtil.i18n("${common_license_maxCount}"));
			}
		}

		// Copies the first value of every request parameter into paramMap, which editPerson
		// receives along with the person.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		Enumeration<?> pNames = request.getParameterNames();

		while (pNames.hasMoreElements()) {
			String pName = (String) pNames.nextElement();
			paramMap.put(pName, request.getParameter(pName));
		}

		// The id is captured before saving, so the new-person test further down still sees null
		// even if saving assigns an id to the same object.
		Integer userId = user.getId(); // 保存一份

		// savePhoto must run first because it sets user.photoPath, which updatePerson then copies.
		// setCertificate runs on the object updatePerson returns, because for an existing person
		// that is the loaded record and not the bound form object.
		savePhoto();
		PersPerson person = updatePerson(user);
		setCertificate(person);
		biz.editPerson(person, paramMap, map);

		Properties appConfig = PropertiesUtil.getProperties();
		// 工号自增加功能
		if (Validator.isNull(userId) && "true".equals(appConfig.getProperty("pers.pinSupportIncrement"))) {
			if (NumberUtils.isNumber(person.getPin())) {
				Redis.getInstance().set("PER_AUTO_PIN", person.getPin());
			}
		}

		writerRetResult(retStr, msgStr);
		return null;
	}

	private void setCertificate(PersPerson person) {
		// A blank certificate number sets the person's certificate list to null. Otherwise the
		// first existing certificate is reused, or a new one is added, and it receives the posted
		// number and type, status 0, and a link back to the person.
		if (StringUtils.isNotBlank(certificate.getCertNumber())) {
			List<PersCertificate> certificateList = person.getCertificateList();
			PersCertificate tempCertificate = new PersCertificate();
			if (certificateList.size() > 0) {
				tempCertificate = certificateList.get(0);
			} else {
				certificateList.add(tempCertificate);
			}
			tempCertificate.setCertNumber(certificate.getCertNumber());
			tempCertificate.setCertType(certificate.getCertType());
			tempCertificate.setCertStatus((short) 0);
			tempCertificate.setPerson(person);
		} else {
			person.setCertificateList(null);
		}
	}

	private PersPerson updatePerson(PersPerson tempPerson) {
		// The name spelling, employee type and change time are set on the incoming object first,
		// so they are also copied in the update path below.
		tempPerson.setNamePell(PersPersonUtil.getPersonNameSpell(tempPerson.getName()));
		tempPerson.setPersonType(PersConstUtil.PERSON_TYPE_EMPLOYEE);
		tempPerson.setChangeTime(new Date());
		// A new person is returned as it is, with a creation time and the current account as
		// creator. It is not looked up in the database.
		if (tempPerson.getId() == null) {
			tempPerson.setCreateTime(new Date());
			tempPerson.setCreateOperator(AuthPermUtil.getUsername());
			return tempPerson;
		}

		// An existing person is reloaded and the form values are copied onto the stored record.
		// The photo path is kept when the form sends none. Status and exception flag are reset to
		// normal.
		PersPerson person = biz.get(tempPerson.getId());
		person.setBirthday(tempPerson.getBirthday());
		person.setCarPlate(tempPerson.getCarPlate());
		person.setDept(tempPerson.getDept());
		person.setPosition(tempPerson.getPosition());
		person.setEmail(tempPerson.getEmail());
		person.setGender(tempPerson.getGender());
		person.setPhotoPath(tempPerson.getPhotoPath() == null ? person.getPhotoPath() : tempPerson.getPhotoPath());
		// isSendMail becomes true only when both an email and the send-mail flag are posted. An
		// email without the flag gives false.
		person.setIsSendMail((tempPerson.getEmail() == null || tempPerson.getIsSendMail() == null) ? false : true);
		person.setMobilePhone(tempPerson.getMobilePhone());
		person.setName(tempPerson.getName());
		person.setNamePell(tempPerson.getNamePell());
		person.setPersonPwd(tempPerson.getPersonPwd());
		person.setPersonType(tempPerson.getPersonType());
		person.setPin(tempPerson.getPin());
		person.setSelfPwd(tempPerson.getSelfPwd());
		person.setSsn(tempPerson.getSsn());
		person.setStatus(PersConstUtil.PERSON_NORMAL);
		person.setLastName(tempPerson.getLastName());
		person.setIsFrom(tempPerson.getIsFrom());
		person.setExceptionFlag(PersConstUtil.PERSON_ISNOTEXCEPTION);
		person.setHireDate(tempPerson.getHireDate());
		person.setIdCard(tempPerson.getIdCard());
		person.setIdCardPhysicalNo(tempPerson.getIdCardPhysicalNo());
		return person;
	}

	/**
	 * 删除人员
	 */
	@LogDB(items = { @LogDBItem(entityClass = "PersPerson", entityFields = "pin") })
	public String delReal() throws Exception {

		// ids is a comma-separated list of person ids, for example "4,9". A non-numeric entry
		// throws before anything is deleted.
		String idsStr = request.getParameter("ids");
		PersPerson tempPerson = null;
		String[] ids = idsStr.split(",");
		for (int i = 0; i < ids.length; i++) {

			tempPerson = biz.get(Integer.parseInt(ids[i]));
			// For each card that is not in the CARD_VALID state, a revert request with the card
			// number and person id is sent to acc_card/revertCard. This happens before the delete,
			// while the person can still be loaded.
			for (PersCard persCard : tempPerson.getPersCardSet()) {
				if (!persCard.getCardState().equals(PersConstUtil.CARD_VALID)) {
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("cardNo", persCard.getCardNo());
					jsonObj.put("personId", tempPerson.getId());
					PropertiesUtil.sendWebRequest("acc_card/revertCard", jsonObj);
				}
			}
		}
		// All the listed ids are deleted in one call after the loop.
		biz.delRealById(idsStr);
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String getIssuePers() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		String personIds = "";
		// Joins the returned ids with ", ", so [3, 7, 9] becomes "3, 7, 9". An empty list gives
		// "".
		List<String> personIdsList = biz.getPersonIdsByCardState();
		for (int i = 0; i < personIdsList.size(); i++) {
			if (i == personIdsList.size() - 1) {
				personIds = personIds + personIdsList.get(i);
			} else {
				personIds = personIds + personIdsList.get(i) + ", ";
			}
		}
		jsonObj.put("personIds", personIds);
		retStr = "ok";

		writerRetData(retStr, msgStr, jsonObj);
		return null;

	}

	private void savePhoto() {
		// The photo folder sits under the web application's pers/photo directory, as the servlet
		// context resolves it.
		String realPhotoPath = ServletActionContext.getServletContext().getRealPath(File.separator + "pers" + File.separator + "photo");

		String personIdPhoto = this.request.getParameter("personIdPhoto");
		// There are two sources. An uploaded file is used when a file name was bound. Otherwise a
		// base64 image in the personIdPhoto parameter is used. If a file name is bound but no file
		// came with it, nothing is saved.
		if (this.personPhotoFileName != null) {
			if (this.personPhoto != null) {
				// 保存新的照片
				long nowTime = System.currentTimeMillis();
				// 删除旧的照片
				String oldPhotoPath = user.getPhotoPath();
				PersPersonUtil.delHeadportrait(oldPhotoPath);

				// Uploaded photos are named after the current millisecond time, so a new photo
				// never overwrites another person's file.
				String fileName = nowTime + ".jpg";

				File personPhotoFile = new File(new File(realPhotoPath), fileName);
				if (!personPhotoFile.getParentFile().exists()) {
					personPhotoFile.getParentFile().mkdirs();
				} else if (personPhotoFile.exists()) {
					personPhotoFile.delete();
				}
				try {
					// Thumbnailator scales the upload to fit within 480 by 640 and writes it as
					// JPEG. A face crop is then written to cropFace/pin/pin.jpg. A crop result of
					// -100 or below counts as a failure, and any partial crop is removed.
					Thumbnails.of(new File[] { this.personPhoto }).size(480, 640).outputFormat("jpg").toFile(personPhotoFile);
					String userPicPath = realPhotoPath + File.separator + fileName;
					String userCropFacePath = realPhotoPath + File.separator + "cropFace" + File.separator + user.getPin() + File.separator + user.getPin() + ".jpg";
					int cropResult = PersPersonUtil.cropFacePicture(userPicPath, userCropFacePath);
					if (cropResult <= -100) {

						// 裁剪失败时，删除已生成的cropFace
						PersPersonUtil.delCropFace(user.getPin());
					}
				} catch (IOException e) {
					logger.error("copyFile failed", e);
					throw new RuntimeException(e);
				}
				this.personPhoto.delete();

				// The ?t=time suffix changes the stored path on every upload. It is cut off again
				// in exportPersonPhotoTemplate.
				String personPhotoPath = "pers/photo/" + fileName + "?t=" + nowTime;
				user.setPhotoPath(personPhotoPath);

				// The file name is cleared, so a second call in the same request does not process
				// the same upload again.
				this.personPhotoFileName = null;
			}
		} else if ((personIdPhoto != null) && (!"".equals(personIdPhoto))) {
			// 删除旧的照片
			String oldPhotoPath = user.getPhotoPath();
			PersPersonUtil.delHeadportrait(oldPhotoPath);

			// Any existing file named after the person's pin is removed from the photo folder. The
			// decoded image itself is then written under a millisecond name, and the stored path
			// for it has no ?t suffix.
			File personPhotoFile = new File(new File(realPhotoPath), user.getPin() + ".jpg");
			if (!personPhotoFile.getParentFile().exists()) {
				personPhotoFile.getParentFile().mkdirs();
			} else if (personPhotoFile.exists()) {
				personPhotoFile.delete();
			}

			long nowTime = System.currentTimeMillis();
			B64.GenerateImage(personIdPhoto, realPhotoPath + File.separator + nowTime + ".jpg");

			String userCropFacePath = realPhotoPath + File.separator + "cropFace" + File.separator + user.getPin() + File.separator + user.getPin() + ".jpg";
			int cropResult = PersPersonUtil.cropFacePicture(realPhotoPath + File.separator + nowTime + ".jpg", userCropFacePath);
			if (cropResult <= -100) {
				// 裁剪失败时，删除已生成的cropFace
				PersPersonUtil.delCropFace(user.getPin());
			}

			String personPhotoPath = "pers/photo/" + nowTime + ".jpg";
			user.setPhotoPath(personPhotoPath);
		}
	}

	/**
	 * 统计人员数据
	 */
	public String dataCount() throws Exception {
		// The statistics JSON comes from biz.dataCount and is handed unchanged to the count page.
		JSONObject countJson = biz.dataCount();
		request.setAttribute("countJson", countJson);
		return "opDataCountPage";
	}

	/**
	 * 导出人员列表
	 */
	@LogProp
	public String export() throws Exception {
		try {
			String pageHeaderParam = request.getParameter("queryConditions");
			// 获取选择的模板
			String xmlPath = "com/zk/pers/export/persPersonTemplate.jrxml";
			String installLanguage = EnvironmentUtil.getInstallLanguage();
			if (installLanguage.equals("zh_CN")) {
				xmlPath = "com/zk/pers/export/persPersonTemplateZH.jrxml";
			}

			// Keeps the full filter string for building the query. The same value was read above
			// as pageHeaderParam for the page header of non-XLS reports.
			String queryConditions = request.getParameter("queryConditions");
			String hql = SQLUtil.getHQL("pers.personAction.getValidPerson");
			String customSql = "";
			// 获取自定义属性
			String customAttrs = request.getParameter("customAttrs");
			// Only entries shaped like alias.field are kept. For example, "e.attrValue1" adds
			// ",e.attrValue1 as attrValue1", and an entry such as "bad name" is skipped. The
			// result is substituted into the query template with String.format.
			if (StringUtils.isNotBlank(customAttrs)) {
				String[] strs = customAttrs.split(",");
				for (String s : strs) {
					if (StringUtils.isNotBlank(s) && s.trim().matches("\\w+(\\.\\w+)+")) {
						s = s.trim();
						customSql += "," + s + " as " + s.split("\\.")[1];
					}
				}
			}
			hql = String.format(hql, customSql);
			// 根据用户过滤数据
			String filterHqlByAssign = AuthPermUtil.getFilterHqlByUser(PersPerson.class, "e");
			hql = hql + filterHqlByAssign;
			List<String> params = new ArrayList<String>();// hql特殊处理字段
			params.add("gender");
			params.add("exceptionFlag");
			String newConditions = "";
			String cardNo = "";

			// The filter string is split on "&". A card-number filter takes the text after the
			// first "=" and becomes a LIKE clause with single quotes doubled, so 12'3 gives like
			// '%12''3%'. Other non-empty parts without "value" are passed to
			// ExportUtil.packageHQL, with gender and exceptionFlag as the fields that need special
			// handling. A missing queryConditions throws and ends in the catch below.
			for (String str : queryConditions.split("&")) {
				if (str.contains("filter:persCardSet.cardNo")) {
					cardNo = str.split("=")[1];
					hql = hql + " and persCardSet.cardNo like '%" + cardNo.replace("'", "''") + "%'";
				} else {
					if (!"".equals(str) && !str.contains("value")) { // 去掉value参数
						newConditions = newConditions + "&" + str;
					}
				}
			}
			String deptId = "";
			String treeId = request.getParameter("treeId");
			// treeId carries the tree state, for example "...&deptId=5&...". The text between
			// "&deptId=" and the next "&" selects the department, whose whole subtree is added as
			// an IN list.
			if ((treeId != null) && (treeId.contains("&deptId="))) {
				String temp = treeId.split("&deptId=")[1];
				if (temp.contains("&")) {
					deptId = temp.split("&")[0];
				} else {
					deptId = temp;
				}
				if (StringUtils.isNotBlank(deptId)) {
					PersDepartment dept = persDepartmentBiz.get(Integer.valueOf(deptId));
					StringBuffer deptIds = new StringBuffer("(" + dept.getId());
					deptIds = getAllChildDepts(deptIds, dept);
					deptIds.append(")");// 加上sql的括号

					hql = hql + " and e.dept.id in" + deptIds.toString();
				}
			}
			hql = ExportUtil.packageHQL(newConditions, params, hql);
			// The default id ordering is replaced by most recently changed first, then pin
			// descending.
			if (hql.contains("order by id")) {
				hql = hql.substring(0, hql.indexOf("order")) + " order by e.changeTime desc,e.pin desc";
			}
			List<Map<String, String>> persPersonBeanList = getDataSource(hql);
			List<PersPersonExport> exportDataList = analyzeExportData(persPersonBeanList);
			// When there is no data, the action writes status 500 with the localized empty-source
			// message instead of a file, and exportResult becomes 0.
			if (Validator.isNull(exportDataList)) {
				this.exportResult = 0;
				retStr = "500";
				msgStr = (String) ApplicationContextUtil.getApplication().getAttribute("common_report_dataSourceNull");
				writerRetResult(retStr, msgStr);
				return null;
			}
			// Each attrs entry is "Label-field", for example "Name-name": the part before the
			// first "-" becomes the header and the part after it the field path.
			String[] attrs = request.getParameterValues("attrs");
			String reportType = request.getParameter("reportType");

			if ("XLS".equals(reportType)) {
				String fileNamePrefix = "";
				// The sheet title and file name come from tableNameSearch when it is present,
				// otherwise from tableNameParam, otherwise they stay empty.
				if ((request.getParameter("tableNameSearch") != null) && (!"".equals(request.getParameter("tableNameSearch")))) {
					fileNamePrefix = request.getParameter("tableNameSearch");
				} else if ((request.getParameter("tableNameParam") != null) && (!"".equals(request.getParameter("tableNameParam")))) {
					fileNamePrefix = request.getParameter("tableNameParam");
				}

				// 在配置文件中获取导入模版控制配置
				Map<String, PersAttributeRuleBean> persAttributeRules = PersXmlUtil.getPersAttributeRule();

				HSSFWorkbook workbook = new HSSFWorkbook();
				HSSFSheet sheet = workbook.createSheet(fileNamePrefix);
				sheet.setDefaultColumnWidth(attrs.length);
				HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
				HSSFRow row;
				HSSFCell cell;
				HSSFCellStyle style = workbook.createCellStyle();
				style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
				HSSFFont font = workbook.createFont();
				style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
				style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
				font.setFontHeightInPoints((short) 14);
				style.setFont(font);

				// Row 0 is a title merged across all selected columns, and row 1 holds the
				// headers. Data rows start after the last row that exists.
				row = sheet.createRow(0);
				cell = row.createCell(0);
				cell.setCellValue(fileNamePrefix);
				sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, attrs.length - 1));

				cell.setCellStyle(style);

				row.setHeightInPoints(20);
				row.setHeight((short) (20 * 27));
				row = sheet.createRow(1);
				row.setHeightInPoints(20);
				row.setHeight((short) (20 * 27));

				for (int i = 0; i < attrs.length; i++) {
					sheet.setColumnWidth(i, 5400);
					cell = row.createCell(i);
					String[] attr = attrs[i].split("-");
					// Import rules are looked up as "exportInfoTemplate-" plus the field name. A
					// missing rule falls back to a bean built from the label. Each header's cell
					// comment is formatted from the localized template with the field,
					// primary-key, unique-key and empty settings.
					PersAttributeRuleBean persAttr = persAttributeRules.get("exportInfoTemplate-" + attr[1]);
					if (persAttr == null) {
						persAttr = new PersAttributeRuleBean(attr[0]);
					}
					cell.setCellValue(attr[0]);
					cell.setCellStyle(style);

					String commentStr = String.format(PageUtil.i18n("${pers_export_templateComment}"), attr[1], persAttr.getPrimaryKey(), persAttr.getUniqueKey(), persAttr.getEmpty());

					HSSFComment comment = patriarch.createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 2, (short) 4, 8));
					comment.setString(new HSSFRichTextString(commentStr));
					cell.setCellComment(comment);
				}

				for (PersPersonExport person : exportDataList) {
					int lastRowNum = sheet.getLastRowNum();
					row = sheet.createRow(lastRowNum + 1);

					for (int i = 0; i < attrs.length; i++) {
						cell = row.createCell(i);

						String param = attrs[i].split("-")[1];
						String[] paramArray = param.split("\\.");
						Object paramValue;
						// A one-part path is read directly when PersPersonExport declares the
						// field, otherwise through InvokeUtil.getPareFieldValue, where gender M
						// and F become localized words. A two-part path such as dept.name or
						// attributeExt.attrValue3 first reads the nested object and then its
						// field. A null value becomes an empty cell.
						if (paramArray.length < 2) {
							boolean flag = PersPersonUtil.isExistAttributes(PersPersonExport.class, param);
							if (flag) {
								paramValue = InvokeUtil.getFieldValue(person, param);
							} else {
								paramValue = InvokeUtil.getPareFieldValue(person, param);
								if ("gender".equals(param)) {
									if ("M".equals(paramValue)) {
										paramValue = ApplicationContextUtil.getValue("pers_person_male");
									} else if ("F".equals(paramValue)) {
										paramValue = ApplicationContextUtil.getValue("pers_person_female");
									}
								}
							}
						} else {
							paramValue = InvokeUtil.getPareFieldValue(person, paramArray[0]);
							if ("dept".equals(paramArray[0])) {
								paramValue = InvokeUtil.getPareFieldValue((PersDepartment) paramValue, paramArray[1]);
							} else if ("attributeExt".equals(paramArray[0])) {
								paramValue = InvokeUtil.getFieldValue((PersAttributeExt) paramValue, paramArray[1]);
							}
						}

						cell.setCellValue(Validator.isNotNull(paramValue) ? paramValue.toString() : "");
						cell.setCellStyle(style);
					}
				}
				// The file name is encoded per browser. Old Internet Explorer versions get UTF-8
				// URL encoding with "+" turned back into spaces. Others get the UTF-8 bytes as
				// ISO-8859-1 characters. For Edge, "My list" becomes "My%20list", then
				// "My%2520list", and is then restored to "My list", while non-ASCII bytes stay
				// percent-encoded.
				response.setCharacterEncoding("UTF-8");
				String agent = request.getHeader("User-Agent");
				boolean isMSIE = (agent != null) && ((agent.indexOf("MSIE") != -1) || (agent.indexOf("Trident") != -1));

				if (isMSIE) {
					fileNamePrefix = URLEncoder.encode(fileNamePrefix, "UTF-8");
					fileNamePrefix = fileNamePrefix.replaceAll("\\+", " ");
				} else {
					fileNamePrefix = new String(fileNamePrefix.getBytes("UTF-8"), "ISO-8859-1");
				}
				if ((request.getHeader("User-Agent") != null) && (request.getHeader("User-Agent").indexOf("Edge") != -1)) {
					fileNamePrefix = fileNamePrefix.replaceAll(" ", "%20");
					fileNamePrefix = URLEncoder.encode(fileNamePrefix, "ISO-8859-1");
					fileNamePrefix = fileNamePrefix.replace("%2520", " ");
				}

				// The download name is the encoded prefix, an underscore, a yyyyMMddHHmmss
				// timestamp and the report type in lower case, for example .xls.
				response.setHeader("Content-Disposition", "attachment;filename=\"" + fileNamePrefix + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + reportType.toLowerCase() + "\"");

				response.setContentType("application/vnd.ms-excel");
				OutputStream outStream = response.getOutputStream();
				workbook.write(outStream);
				this.exportResult = 1;
			} else {
				Map<String, Object> other = new HashMap<String, Object>();
				List<String> pageHeaderParamList = new ArrayList<String>();

				for (String str : pageHeaderParam.split("&")) {
					if ((str.contains("dept.name")) && (!str.contains("sortName")))
						pageHeaderParamList.add(str);
				}

				other.put("pageHeaderParam", pageHeaderParamList);
				other.put("response", response);
				other.put("request", request);
				other.put("exportType", "special");
				Map<String, String> fieldConstraint = new HashMap<String, String>();
				fieldConstraint.put("createTime", "dateLong");
				fieldConstraint.put("birthday", "dateShort");
				other.put("templatePathSpecial", xmlPath);
				other.put("fieldConstraint", fieldConstraint);
				other.put("bundlePath", "com.zk.pers.local.pers");
				Map<String, List<String>> converContent = new HashMap<String, List<String>>();
				List<String> converValue = new ArrayList<String>();
				converValue.add("M=" + ApplicationContextUtil.getValue("pers_person_male"));
				converValue.add("F=" + ApplicationContextUtil.getValue("pers_person_female"));
				converValue.add(" = ");
				converContent.put("gender", converValue);
				other.put("contentConver", converContent);

				return exportNew(exportDataList, fieldConstraint, converContent, null);
			}
		} catch (Exception e) {
			this.exportResult = 2;
			retStr = "400";
			logger.error("", e);
			writerRetResult(retStr, msgStr);
			throw new RuntimeException(e);
		}
		return null;
	}

	@LogProp
	public String exportTemplate() throws Exception {
		// Writes an empty import template with the same title row, header row and rule comments as
		// the XLS export, but with no data rows. The title cell text comes from tableNameParam and
		// the file name from a localized key.
		try {
			String reportType = request.getParameter("reportType");

			String[] attrs = request.getParameterValues("attrs");

			String tableName = request.getParameter("tableNameParam");

			Map<String, PersAttributeRuleBean> persAttributeRules = PersXmlUtil.getPersAttributeRule();

			String fileNamePrefix = PageUtil.i18n("${pers_export_templateFileName}");

			HSSFWorkbook workbook = new HSSFWorkbook();
			HSSFSheet sheet = workbook.createSheet(fileNamePrefix);
			sheet.setDefaultColumnWidth(attrs.length);
			HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
			HSSFRow row;
			HSSFCell cell;
			HSSFCellStyle style = workbook.createCellStyle();
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			HSSFFont font = workbook.createFont();
			style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			font.setFontHeightInPoints((short) 14);
			style.setFont(font);

			row = sheet.createRow(0);
			cell = row.createCell(0);
			cell.setCellValue(tableName);
			sheet.addMergedRegion(new CellRangeAddress(0, 0, 0, attrs.length - 1));

			cell.setCellStyle(style);

			row.setHeightInPoints(20);
			row.setHeight((short) (20 * 27));
			row = sheet.createRow(1);
			row.setHeightInPoints(20);
			row.setHeight((short) (20 * 27));

			for (int i = 0; i < attrs.length; i++) {
				sheet.setColumnWidth(i, 5400);
				cell = row.createCell(i);
				String[] attr = attrs[i].split("-");
				PersAttributeRuleBean persAttr = persAttributeRules.get("exportInfoTemplate-" + attr[1]);
				if (persAttr == null) {
					persAttr = new PersAttributeRuleBean(attr[0]);
				}
				cell.setCellValue(attr[0]);
				cell.setCellStyle(style);

				String commentStr = String.format(PageUtil.i18n("${pers_export_templateComment}"), attr[1], persAttr.getPrimaryKey(), persAttr.getUniqueKey(), persAttr.getEmpty());

				HSSFComment comment = patriarch.createCellComment(new HSSFClientAnchor(0, 0, 0, 0, (short) 1, 2, (short) 4, 8));
				comment.setString(new HSSFRichTextString(commentStr));
				cell.setCellComment(comment);
			}

			response.setCharacterEncoding("UTF-8");

			String agent = request.getHeader("User-Agent");
			boolean isMSIE = (agent != null) && ((agent.indexOf("MSIE") != -1) || (agent.indexOf("Trident") != -1));

			if (isMSIE) {
				fileNamePrefix = URLEncoder.encode(fileNamePrefix, "UTF-8");
				fileNamePrefix = fileNamePrefix.replaceAll("\\+", " ");
			} else {
				fileNamePrefix = new String(fileNamePrefix.getBytes("UTF-8"), "ISO-8859-1");
			}
			if ((request.getHeader("User-Agent") != null) && (request.getHeader("User-Agent").indexOf("Edge") != -1)) {
				fileNamePrefix = fileNamePrefix.replaceAll(" ", "%20");
				fileNamePrefix = URLEncoder.encode(fileNamePrefix, "ISO-8859-1");
				fileNamePrefix = fileNamePrefix.replace("%2520", " ");
			}

			response.setHeader("Content-Disposition", "attachment;filename=\"" + fileNamePrefix + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + reportType.toLowerCase() + "\"");

			response.setContentType("application/vnd.ms-excel");
			OutputStream outStream = response.getOutputStream();
			workbook.write(outStream);
			this.exportResult = 1;
		} catch (Exception e) {
			this.exportResult = 2;
			retStr = "400";
			logger.error(e);
			writerRetResult(retStr, msgStr);
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * 导出人员生物模板
	 */
	@LogProp
	public String exportBiotemplate() {
		OutputStream outStream = null;
		try {

			String pageHeaderParam = request.getParameter("queryConditions");
			String xmlPath = "com/zk/pers/export/persBiotemplateTemplate.jrxml";
			String installLanguage = EnvironmentUtil.getInstallLanguage();
			if (installLanguage.equals("zh_CN")) {
				xmlPath = "com/zk/pers/export/persBiotemplateTemplateZH.jrxml";
			}

			// Exports biometric templates. Person fields are reached through e.person, and data
			// permission is filtered on the template class.
			String hql = SQLUtil.getHQL("pers.personAction.getPersonQueryBean");
			// 根据用户过滤数据
			String filterHqlByAssign = AuthPermUtil.getFilterHqlByUser(PersBioTemplate.class, "e");
			hql = hql + filterHqlByAssign;
			List<String> params = new ArrayList<String>();// hql特殊处理字段
			params.add("gender");
			params.add("exceptionFlag");
			String newConditions = "";
			String cardNo = "";
			for (String str : pageHeaderParam.split("&")) {
				if (str.contains("filter:persCardSet.cardNo")) {
					cardNo = str.split("=")[1];
					hql = hql + " and persCardSet.cardNo like '%" + cardNo.replace("'", "''") + "%'";
				} else if (str.startsWith("user.")) {
					// 以 user. 开头的查询项补充 person. 字段
					str = StringUtils.split(str, ".", 2)[0] + ".person." + StringUtils.split(str, ".", 2)[1];
					newConditions = newConditions + "&" + str;
				} else {
					if (!"".equals(str) && !str.contains("value")) { // 去掉value参数
						newConditions = newConditions + "&" + str;
					}
				}
			}
			String deptId = "";
			String treeId = request.getParameter("treeId");
			if ((treeId != null) && (treeId.contains("&deptId="))) {
				String temp = treeId.split("&deptId=")[1];
				if (temp.contains("&")) {
					deptId = temp.split("&")[0];
				} else {
					deptId = temp;
				}
				if (StringUtils.isNotBlank(deptId)) {
					PersDepartment dept = persDepartmentBiz.get(Integer.valueOf(deptId));
					StringBuffer deptIds = new StringBuffer("(" + dept.getId());
					deptIds = getAllChildDepts(deptIds, dept);
					deptIds.append(")");// 加上sql的括号

					hql = hql + " and e.person.dept.id in" + deptIds.toString();
				}
			}
			hql = ExportUtil.packageHQL(newConditions, params, hql);
			// Everything from the first "order by" onwards is dropped, and the rows are ordered by
			// person pin, then by template number descending.
			String hqlLast = StringUtils.substringBefore(hql, "order by");
			hqlLast = hqlLast + "order by e.person.pin, e.templateNo desc";

			// The localized biometric file name is placed under tableNameParam for the export code
			// that reads the request.
			request.getParameterMap().put("tableNameParam", new String[] { PageUtil.i18n("${pers_export_bioTemplateFileName}") });
			List<PersPersonQueryBean> persPersonBeanList = getDataSource(hqlLast);

			Map<String, Object> other = new HashMap<String, Object>();
			List<String> pageHeaderParamList = new ArrayList<String>();

			other.put("pageHeaderParam", pageHeaderParamList);
			other.put("response", response);
			other.put("request", request);
			other.put("exportType", "special");
			Map<String, String> fieldConstraint = new HashMap<String, String>();
			other.put("templatePathSpecial", xmlPath);
			other.put("fieldConstraint", fieldConstraint);
			other.put("bundlePath", "com.zk.pers.local.pers");
			Map<String, List<String>> converContent = new HashMap<String, List<String>>();
			List<String> converValue = new ArrayList<String>();
			// Numeric bioType codes 0 to 8 are mapped to localized type names in the report,
			// following the labels on each line.
			converValue.add("" + 0 + "=" + PageUtil.i18n("${pers_person_universal}"));// 通用
			converValue.add("" + 1 + "=" + PageUtil.i18n("${pers_person_regFinger}"));// 常规指纹
			converValue.add("" + 2 + "=" + PageUtil.i18n("${pers_person_regFace}"));// 常规人脸

			converValue.add("" + 3 + "=" + PageUtil.i18n("${pers_person_voice}"));// 声纹
			converValue.add("" + 4 + "=" + PageUtil.i18n("${pers_person_iris}"));// 虹膜
			converValue.add("" + 5 + "=" + PageUtil.i18n("${pers_person_retina}"));// 视网膜
			converValue.add("" + 6 + "=" + PageUtil.i18n("${pers_person_palmPrints}"));// 掌纹

			converValue.add("" + 7 + "=" + PageUtil.i18n("${pers_person_regVein}"));// 常规指静脉
			converValue.add("" + 8 + "=" + PageUtil.i18n("${pers_person_metacarpalVein}"));// 掌静脉

			converValue.add(" = ");
			converContent.put("bioType", converValue);
			other.put("contentConver", converContent);
			return exportNew(persPersonBeanList, null, null, other);
		} catch (Exception e) {
			this.exportResult = 2;
			retStr = "400";
			logger.error("", e);
			writerRetResult(retStr, msgStr);
			throw new RuntimeException(e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					logger.error("", e);
				}
			}
		}
	}

	/**
	 * 多人调动
	 */
	public String changePersonTransmitIds() {

		// Collects the pins of the selected ids joined by ";", for example ids "4,9" give "P4;P9"
		// when those are their pins, for display on the department change page.
		String idsStr = request.getParameter("ids");
		StringBuffer pinStrBuf = new StringBuffer();

		String[] ids = idsStr.split(",");
		for (int i = 0; i < ids.length; i++) {
			PersPerson tempPerson = biz.get(Integer.parseInt(ids[i]));
			if (i != ids.length - 1)
				pinStrBuf.append(tempPerson.getPin() + ";");
			else
				pinStrBuf.append(tempPerson.getPin());
		}

		request.setAttribute("selectedPerson", pinStrBuf.toString());
		request.setAttribute("ids", idsStr);
		request.setAttribute("editPage", true);

		return "personChangePage";
	}

	/**
	 * 人员岗位调动
	 */
	public String changePositionTransmitIds() {

		// Same pin collection as the department change, but it leads to the position change page.
		String idsStr = request.getParameter("ids");
		StringBuffer pinStrBuf = new StringBuffer();
		String[] ids = idsStr.split(",");
		for (int i = 0; i < ids.length; i++) {

			PersPerson tempPerson = biz.get(Integer.parseInt(ids[i]));

			if (i != ids.length - 1)
				pinStrBuf.append(tempPerson.getPin() + ";");
			else
				pinStrBuf.append(tempPerson.getPin());
		}

		request.setAttribute("selectedPerson", pinStrBuf.toString());
		request.setAttribute("ids", idsStr);
		request.setAttribute("editPage", true);

		return "positionChangePage";
	}

	@LogRequest(requestParams = "ids/user.dept.id/changeReason")
	public String batchPersonChange() {

		String idsStr = request.getParameter("ids");
		String deptId = request.getParameter("user.dept.id");
		String changeReason = request.getParameter("changeReason");
		// flag is passed unchanged to batchUpdatePersonDepart. A non-numeric department id throws
		// NumberFormatException before any update.
		String flag = request.getParameter("flag");
		String[] ids = idsStr.split(",");
		// String.split drops trailing empty strings, so ids "," yields no elements and retStr is
		// left unchanged. An empty string still yields one empty element.
		if (ids.length > 0) {
			biz.batchUpdatePersonDepart(Integer.valueOf(deptId), ids, changeReason, flag);
			retStr = "ok";
		}

		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogRequest(requestParams = "ids/user.position.id/changeReason")
	public String batchPositionChange() {

		String idsStr = request.getParameter("ids");
		String positionId = request.getParameter("user.position.id");
		String changeReason = request.getParameter("changeReason");
		String[] ids = idsStr.split(",");
		if (ids.length > 0) {
			// Moves all selected people to the posted position with the given reason. A missing or
			// non-numeric position id throws here.
			biz.batchUpdatePosition(Integer.valueOf(positionId), ids, changeReason);
			retStr = "ok";
		}

		writerRetResult(retStr, msgStr);
		return null;
	}

	private List<PersPersonExport> analyzeExportData(List<Map<String, String>> persPersonBeanList) {
		List<PersPersonExport> exportDataList = new ArrayList<PersPersonExport>();
		Map<String, String> map = null;
		Map<String, String> certTypeMap = new HashMap<String, String>();
		Map<String, String> certNoMap = new HashMap<String, String>();
		// Each certificate row is [pin, type, number], mapped by pin. When one pin has several
		// rows, the last row wins.
		List<?> certNoList = persCertificateBiz.getPersPinAndCert();

		for (Object object : certNoList) {

			Object[] objArray = (Object[]) object;

			certTypeMap.put(objArray[0].toString(), objArray[1].toString());
			certNoMap.put(objArray[0].toString(), objArray[2].toString());
		}
		PersAttributeExt attributeExt = null;
		for (int i = 0; i < persPersonBeanList.size(); i++) {
			map = persPersonBeanList.get(i);

			PersPersonExport persPersonExport = new PersPersonExport();
			// Keys beginning with attrValue go into a PersAttributeExt created on first use.
			// deptCode and deptName are held back for the department object built below. Every
			// other key is set by reflection with setReflectionField.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				if (key.startsWith("attrValue")) {
					attributeExt = persPersonExport.getAttributeExt();
					if (attributeExt == null) {
						attributeExt = new PersAttributeExt();
						persPersonExport.setAttributeExt(attributeExt);
					}

					setReflectionField(attributeExt, key, entry.getValue());
				} else if (!key.matches("deptCode|deptName")) {
					setReflectionField(persPersonExport, key, entry.getValue());
				}
			}
			PersDepartment persDepartment = new PersDepartment();
			persDepartment.setCode(String.valueOf(map.get("deptCode")));
			persDepartment.setName(map.get("deptName"));
			persPersonExport.setDept(persDepartment);

			// 证件信息
			String certType = certTypeMap.containsKey(map.get("pin")) ? certTypeMap.get(map.get("pin")) : "";

			String certNo = certNoMap.containsKey(map.get("pin")) ? certNoMap.get(map.get("pin")) : "";
			persPersonExport.setCertType(certType);
			persPersonExport.setCertNumber(certNo);

			// 封装有效卡信息

			Map<String, Map<String, String>> cardNoMap = new HashMap<String, Map<String, String>>();
			// For each exported row, the valid cards are read again and grouped by pin. Each card
			// row is [cardNo, pin], and several cards of one pin are joined with CARD_SPLIT, for
			// example A1 and B2 become "A1" + CARD_SPLIT + "B2".
			List<?> cardList = persCardBiz.getPersCardByCardState();

			for (Object object : cardList) {

				Object[] objArray = (Object[]) object;
				Map<String, String> cardMap = new HashMap<String, String>();
				if (cardNoMap.containsKey(objArray[1].toString())) {

					cardMap.put("cardNo", cardNoMap.get(objArray[1].toString()).get("cardNo") + PersConstUtil.CARD_SPLIT + objArray[0]);
				} else {
					cardMap.put("cardNo", objArray[0] != null ? objArray[0].toString() : "");
				}

				cardNoMap.put(objArray[1].toString(), cardMap);
			}
			persPersonExport.setValidCardNo(cardNoMap.containsKey(map.get("pin")) ? cardNoMap.get(map.get("pin")).get("cardNo") : "");

			// 存在停车模块时封装车牌信息
			if (AuthOperateUtil.isExistInSystemModule("park")) {
				Map<String, Map<String, String>> carPlateMap = new HashMap<String, Map<String, String>>();
				Object retObj = InvokeUtil.invokeObjMethod("parkCarNumberBiz", "getPinAndPlate", null, null, true);
				List<?> carPlateList = (ArrayList<?>) retObj;
				for (Object object : carPlateList) {
					Object[] objArray = (Object[]) object;
					Map<String, String> carMap = new HashMap<String, String>();
					if (carPlateMap.containsKey(objArray[1].toString())) {
						carMap.put("carPlate", carPlateMap.get(objArray[1].toString()).get("carPlate") + PersConstUtil.CARD_SPLIT + objArray[0]);
					} else {
						carMap.put("carPlate", objArray[0] != null ? objArray[0].toString() : "");
					}
					carPlateMap.put(objArray[1].toString(), carMap);
				}
				persPersonExport.setCarPlate(carPlateMap.containsKey(map.get("pin")) ? carPlateMap.get(map.get("pin")).get("carPlate") : "");
			}

			exportDataList.add(persPersonExport);
		}
		return exportDataList;
	}

	private void setReflectionField(Object obj, String key, Object value) {
		try {
			// A property that cannot be set is logged and left empty, and the row is still
			// exported.
			BeanUtils.forceSetProperty(obj, key, value);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * 个人密码有效性校验
	 * 
	 * @return返回boolean
	 * @throws Exception
	 */
	public String checkPwd() throws Exception {
		String personId = this.request.getParameter("personId");
		String personPwd = this.user.getPersonPwd();
		boolean persPersonflag = true;

		// The result is false when the password is already in use. With a person id,
		// getCountByPersonIdAndPwd does the counting. Without one, every person is counted by
		// password alone. A blank password skips both counts.
		if ((StringUtils.isNotBlank(personId)) && (StringUtils.isNotBlank(personPwd))) {
			Integer PersonPwdCount = biz.getCountByPersonIdAndPwd(personId, personPwd);
			if (PersonPwdCount.intValue() > 0) {
				persPersonflag = false;
			}
		} else if (StringUtils.isNotBlank(personPwd)) {
			Integer personPwdCount = this.biz.getCountByPersonPwd(personPwd);
			if (personPwdCount.intValue() > 0) {
				persPersonflag = false;
			}
		}
		
		// 与禁用密码比较
		List<String> forcePwds = biz.getForcePwdList();
		if (forcePwds != null && forcePwds.contains(personPwd)) {
			persPersonflag = false;
		}		

		writerRetResult(persPersonflag);
		return null;
	}

	/**
	 * 判断工号是否重复
	 */
	public String isExist() {

		// When editing, the pin parameter holds the pin to compare against. If it matches the new
		// pin ignoring case, as "a01" against "A01" does, no lookup runs and isExist keeps its
		// current value.
		if (Validator.isNotNull(request.getParameter("pin"))) {
			if (!(user.getPin().toLowerCase().equals(request.getParameter("pin").toLowerCase()))) {
				// Status is cleared so the existence check matches people in any status.
				// biz.isExist is negated, so true means the pin is free.
				user.setStatus(null);
				isExist = !biz.isExist(user);
			}

		} else {
			user.setStatus(null);
			isExist = !biz.isExist(user);
			// With pers.pinRetain set to "true" and no leavePersonId, a pin still held by a person
			// who has left also counts as taken.
			String pinRetain = PropertiesUtil.getValue("pers.pinRetain");
			if (StringUtils.isBlank(request.getParameter("leavePersonId")) && pinRetain.equals("true")) {
				int leavePersonNum = persLeavePersonBiz.countByProperties(new String[] { "pin" }, new Object[] { user.getPin() });
				if (leavePersonNum > 0) {
					isExist = false;
				}
			}
		}

		writerRetResult(isExist);
		return null;
	}

	/**
	 * 获取所有自定义字段信息
	 * 
	 * @return: 返回人员信息页面
	 * @see #getById()
	 */
	public String getAllField() {
		// 新建人员 工号与卡号支持字母长度控制
		request.setAttribute("pinLen", PropertiesUtil.getValue("pers.pinLen"));
		request.setAttribute("cardLen", PropertiesUtil.getValue("pers.cardLen"));
		request.setAttribute("pinSupportLetter", PropertiesUtil.getValue("pers.pinSupportLetter"));
		request.setAttribute("cardSupportLetter", PropertiesUtil.getValue("pers.cardSupportLetter"));
		if (request.getParameter("cardNo") != null) {
			request.setAttribute("cardNo", request.getParameter("cardNo"));
		}
		// 清除session中的人员信息
		request.getSession().setAttribute("tempPerson", null);
		request.getSession().setAttribute("fingerIdCount", 0); // 重置掉session的指纹数，设为0
		String resultPage = getById();
		request.setAttribute("editPage", true);
		return resultPage;
	}

	/**
	 * 人员授权页面的数据查询
	 */
	public String getAuthPersonById() {
		String id = this.request.getParameter("id");
		PersPerson tempPerson = null;
		// A missing or empty id leaves tempPerson null on the authorization page.
		if ((id != null) && (!id.equals(""))) {
			tempPerson = this.biz.get(Integer.parseInt(id));
		}
		this.request.setAttribute("tempPerson", tempPerson);
		return "editAuthPerson";
	}

	/**
	 * 人员授权信息编辑
	 */
	@LogProp
	public String editAuthPerson() {
		if (this.user.getId() != null) {
			PersPerson tempPerson = this.biz.get(this.user.getId());
			// Null form values become empty strings. An empty email also turns off sending mail
			// before the record is merged.
			String name = this.user.getName() == null ? "" : this.user.getName();
			String email = this.user.getEmail() == null ? "" : this.user.getEmail();
			String mobilePhone = this.user.getMobilePhone() == null ? "" : this.user.getMobilePhone();
			String selfPwd = this.user.getSelfPwd() == null ? "" : this.user.getSelfPwd();
			if (email.equals("")) {
				tempPerson.setIsSendMail(Boolean.valueOf(false));
			}
			tempPerson.setName(name);
			tempPerson.setSelfPwd(selfPwd);
			tempPerson.setEmail(email);
			tempPerson.setMobilePhone(mobilePhone);
			tempPerson.setChangeTime(new Timestamp(new Date().getTime())); // 用户信息变化时间
			biz.merge(tempPerson);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String checkMailParam() {
		Properties appConfig = PropertiesUtil.getProperties();
		String mailServerHost = appConfig.getProperty("base.mailServerHost");
		String mailServerPort = appConfig.getProperty("base.mailServerPort");
		String mailUserName = appConfig.getProperty("base.mailUserName");
		String mailPassword = appConfig.getProperty("base.mailPassword");
		String mailFromAddress = appConfig.getProperty("base.mailFromAddress");
		// "ok" is written only when all five mail settings are non-empty. Otherwise the response
		// stays empty. Each property must exist, because equals is called on it.
		if ((!mailServerHost.equals("")) && (!mailServerPort.equals("")) && (!mailUserName.equals("")) && (!mailPassword.equals("")) && (!mailFromAddress.equals(""))) {
			printWriter("ok");
		}
		return null;
	}

	/*
	 * 验证证件号码是否已存在
	 */
	public String checkCertNumber() {
		String certNumber = this.request.getParameter("certNumber");
		String pin = this.request.getParameter("pin");
		String certType = this.request.getParameter("certType");
		boolean persEmpflag = true;
		// A blank certificate number is accepted without a lookup. Otherwise any match for the
		// number, pin and type makes the result false.
		if (StringUtils.isNotBlank(certNumber)) {
			Integer certCount = persCertificateBiz.getCountbyCertAndPin(certNumber, pin, certType);
			if (certCount.intValue() > 0) {
				persEmpflag = false;
			}
		}
		writerRetResult(persEmpflag);
		return null;
	}

	/**
	 * 工号编辑信息是否支持字母 通过判断是否存在工号来改变设置
	 */
	public void checkPinLetters() {
		String pinSupportLetter = request.getParameter("pinSupportLetter");
		// Passes the requested pin-letter setting on to biz.checkPinLetters, and the standard
		// result is written afterwards.
		biz.checkPinLetters(pinSupportLetter);
		this.writerRetResult(retStr, msgStr);
	}

	/**
	 * 判断当前设置的工号长度位数是否小于已经存在与库中工号最大长度位数
	 */
	public String checkMaxPinLenth() {
		int pinLen = Integer.parseInt(this.request.getParameter("pinLen"));
		int maxPinLen = this.biz.getMaxPinLenth();
		// Returns true when the longest stored pin fits the new length. Existing pins of 8 digits
		// with a requested length of 6 give false.
		this.writerRetResult(maxPinLen <= pinLen);
		return null;
	}

	/**
	 * 设置工号长度时 如果有添加注册设备，就需要判断当前设置的长度大于设备型号的长度
	 */
	public void checkPinLenWithDev() {
		String currpinLen = request.getParameter("pinLen");
		// A blank length skips the device check, and the standard result is written either way.
		if (StringUtils.isNotBlank(currpinLen)) {
			biz.checkMaxPinLenthWithDev(Integer.parseInt(currpinLen));
		}
		this.writerRetResult(retStr, msgStr);
	}

	/**
	 * 获取多个人员信息到打印界面
	 */
	public String getByIds() {

		String idsStr = request.getParameter("ids");
		List<PersPerson> personList = new ArrayList<PersPerson>();
		PersPerson tempPerson = null;
		// Loads each listed person in order for the card printing page. A non-numeric id throws.
		String[] ids = idsStr.split(",");
		for (int i = 0; i < ids.length; i++) {
			tempPerson = biz.get(Integer.parseInt(ids[i]));
			personList.add(tempPerson);

		}
		request.setAttribute("personList", personList);

		return "cardPrinting";
	}

	/**
	 * 根据人员id获取卡片打印的信息
	 */
	public String getCardPrint() {
		String personId = request.getParameter("personId");
		SimpleDateFormat sdf = new SimpleDateFormat(EnvironmentUtil.getSysShortDataFmt());
		JSONObject person = new JSONObject();
		JSONObject printData = new JSONObject();
		// Without a personId the response is an empty JSON object. Otherwise it has a person
		// object with the name and last name joined by a space, and the entry date is the creation
		// time in the system short date format.
		if (Validator.isNotNull(personId)) {
			PersPerson tempPerson = biz.get(Integer.parseInt(personId));
			try {
				// 名字可能为null,此时用空字符串代替
				String perName = (tempPerson.getName() == null) ? "" : tempPerson.getName();
				String perLastName = (tempPerson.getLastName() == null) ? "" : tempPerson.getLastName();

				person.put("name", perName + " " + perLastName);
				person.put("pin", tempPerson.getPin());
				// The gender value is written under both the "genger" and "gender" keys.
				person.put("genger", (tempPerson.getGender() == null) ? "" : tempPerson.getGender());
				person.put("entryDate", sdf.format(tempPerson.getCreateTime()));
				person.put("department", (tempPerson.getDept().getName() == null) ? "" : tempPerson.getDept().getName());
				person.put("mobilephone", (tempPerson.getMobilePhone() == null) ? "" : tempPerson.getMobilePhone());
				person.put("gender", (tempPerson.getGender() == null) ? "" : tempPerson.getGender());
				person.put("email", (tempPerson.getEmail() == null) ? "" : tempPerson.getEmail());
				person.put("photo", (tempPerson.getPhotoPath() == null) ? "" : tempPerson.getPhotoPath());

				printData.put("person", person);
			} catch (JSONException e) {
				throw new ZKBusinessException(e.getMessage());
			}
		}

		printWriter(printData);

		return null;
	}

	/**
	 * 根据部门ID获取人员权限级别信息
	 */
	public String getPersonLevelByDeptId() {
		String deptId = this.request.getParameter("deptId");
		Map<String, Map<Integer, String>> allLevelMap = new HashMap<String, Map<Integer, String>>();
		allLevelMap = this.biz.getPersonLevelByDeptId(deptId);
		Gson gson = new Gson();
		// The level map is serialized with Gson and returned as the data of an "ok" result.
		this.writerRetData("ok", msgStr, gson.toJson(allLevelMap));
		return null;
	}

	/**
	 * 根据国家代码获取国籍信息
	 * 
	 * @return
	 */
	public String getCountry() {
		DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
		String countryCode = request.getParameter("countryCode");

		// The nationality dictionary is looked up by country code, and the stored label is
		// localized before it is returned as the message.
		String national = (String) ((Map<?, ?>) dictionary.getDictionarysMap().get("nationality")).get(countryCode);
		writerRetResult(retStr, PageUtil.i18n(national));
		return null;
	}

	/*
	 * 人员照片批量导入，保存人员照片到服务器并更新人员照片路径
	 */
	public String savePersonPhotos() {
		String realPhotoPath = ServletActionContext.getServletContext().getRealPath(File.separator + "pers" + File.separator + "photo");
		try {
			if (Validator.isNotNull(personPhotoFileName) && Validator.isNotNull(personPhotos)) {
				// 保存新的照片
				long nowTime = System.currentTimeMillis();
				// 根据照片命名人员工号
				String personPin = personPhotoFileName.substring(0, personPhotoFileName.lastIndexOf("."));

				String saveFileName = personPin + ".jpg";

				File personPhotoFile = new File(new File(realPhotoPath), saveFileName);
				// An existing file with that name is removed before the person lookup. If no
				// person has the pin, the result is 400 and no new file is written.
				if (!personPhotoFile.getParentFile().exists()) {
					personPhotoFile.getParentFile().mkdirs();
				} else if (personPhotoFile.exists()) {
					personPhotoFile.delete();
				}
				PersPerson persPerson = biz.getPersPersonByPin(personPin);
				if (Validator.isNotNull(persPerson)) {
					// Only the first uploaded file is used. It is resized to fit 480 by 640,
					// face-cropped like single uploads, and its path gets a ?t=time suffix before
					// the record is merged.
					Thumbnails.of(new File[] { this.personPhotos[0] }).size(480, 640).outputFormat("jpg").toFile(personPhotoFile);

					String userPicPath = realPhotoPath + File.separator + persPerson.getPin() + ".jpg";
					String userCropFacePath = realPhotoPath + File.separator + "cropFace" + File.separator + persPerson.getPin() + File.separator + persPerson.getPin() + ".jpg";
					int cropResult = PersPersonUtil.cropFacePicture(userPicPath, userCropFacePath);
					if (cropResult <= -100) {
						// 裁剪失败时，删除已生成的cropFace
						PersPersonUtil.delCropFace(persPerson.getPin());
					}

					String personPhotoPath = "pers/photo/" + saveFileName + "?t=" + nowTime;
					persPerson.setPhotoPath(personPhotoPath);

					biz.merge(persPerson);
				} else {
					retStr = "400";
				}
			}
		} catch (Exception e) {
			retStr = "400";
			logger.error(e);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String exportPersonPhotoTemplate() {
		try {
			String reportType = request.getParameter("reportType");
			String recordStart = request.getParameter("recordstart");
			// recordstart counts from 1 and is passed to findLimit minus one, together with
			// recordend. A value that NumberUtils.toInt cannot parse becomes 0, so start becomes
			// -1.
			String recordEnd = request.getParameter("recordend");

			String queryConditions = request.getParameter("queryConditions");
			String hql = SQLUtil.getHQL("pers.personAction.getValidPerson");
			String customSql = "";

			hql = String.format(hql, customSql);
			// 根据用户过滤数据
			String filterHqlByAssign = AuthPermUtil.getFilterHqlByUser(PersPerson.class, "e");
			hql = hql + filterHqlByAssign;
			List<String> params = new ArrayList<String>();// hql特殊处理字段
			params.add("gender");
			params.add("exceptionFlag");
			String newConditions = "";
			String cardNo = "";

			for (String str : queryConditions.split("&")) {
				if (str.contains("filter:persCardSet.cardNo")) {
					cardNo = str.split("=")[1];
					hql = hql + " and persCardSet.cardNo like '%" + cardNo.replace("'", "''") + "%'";
				} else {
					if (!"".equals(str) && !str.contains("value")) { // 去掉value参数
						newConditions = newConditions + "&" + str;
					}
				}
			}
			String deptId = "";
			String treeId = request.getParameter("treeId");
			if ((treeId != null) && (treeId.contains("&deptId="))) {
				String temp = treeId.split("&deptId=")[1];
				if (temp.contains("&")) {
					deptId = temp.split("&")[0];
				} else {
					deptId = temp;
				}
				if (StringUtils.isNotBlank(deptId)) {
					PersDepartment dept = persDepartmentBiz.get(Integer.valueOf(deptId));
					StringBuffer deptIds = new StringBuffer("(" + dept.getId());
					deptIds = getAllChildDepts(deptIds, dept);
					deptIds.append(")");// 加上sql的括号

					hql = hql + " and e.dept.id in" + deptIds.toString();
				}
			}
			// Only people with a non-empty photo path are selected.
			hql += " and e.photoPath != ''";
			hql = ExportUtil.packageHQL(newConditions, params, hql);
			if (hql.contains("order by id")) {
				hql = hql.substring(0, hql.indexOf("order")) + " order by e.changeTime desc,e.pin desc";
			}
			List<Map<String, String>> persPersonBeanList = null;
			persPersonBeanList = biz.findLimit(hql, NumberUtils.toInt(recordStart) - 1, NumberUtils.toInt(recordEnd));
			List<PersPersonExport> exportDataList = analyzeExportData(persPersonBeanList);
			if (Validator.isNull(exportDataList)) {
				this.exportResult = 0;
				retStr = "500";
				msgStr = (String) ApplicationContextUtil.getApplication().getAttribute("common_report_dataSourceNull");
				writerRetResult(retStr, msgStr);
				return null;
			}

			String realPhotoPath = ServletActionContext.getServletContext().getRealPath(File.separator + "pers" + File.separator + "photo");
			String tempPath = ServletActionContext.getServletContext().getRealPath(File.separator + "pers" + File.separator);
			String tempFolderPath = ServletActionContext.getServletContext().getRealPath(File.separator + "pers" + File.separator + "tempPhoto");

			// 创建 tempPhoto 文件夹
			File tempFolder = new File(tempFolderPath);
			if (!tempFolder.exists()) {
				tempFolder.mkdir();
			}

			File tempPhoto = null;
			for (PersPerson person : exportDataList) {
				if (Validator.isNotNull(person.getPhotoPath())) {
					// For the path "pers/photo/1700.jpg?t=1700", the image name is "1700.jpg" and
					// the suffix is "jpg". The pin part is the text before the first dot with the
					// folder removed. When it differs from the person's pin, say 42, the copy is
					// renamed to 42.jpg.
					String imgName = person.getPhotoPath().split("\\?t")[0].replaceAll("pers/photo/", "");
					String imgSuffix = person.getPhotoPath().split("\\?t")[0].split("\\.")[1];

					String photoPath = realPhotoPath + File.separator + imgName;
					File file = new File(photoPath);
					if (file.exists()) {
						String personPin = person.getPhotoPath().split("\\.")[0].replaceAll("pers/photo/", "");
						tempPhoto = new File(tempFolderPath + File.separator + imgName);
						Files.copy(file, tempPhoto);
						if (!person.getPin().equals(personPin)) {
							File newFile = new File(tempFolderPath + File.separator + person.getPin() + "." + imgSuffix);
							tempPhoto.renameTo(newFile);
						}
					}
				}
			}

			String fileNamePrefix = PageUtil.i18n("${pers_cardTemplate_photo}");
			response.setCharacterEncoding("UTF-8");
			String agent = request.getHeader("User-Agent");
			boolean isMSIE = (agent != null) && ((agent.indexOf("MSIE") != -1) || (agent.indexOf("Trident") != -1));

			if (isMSIE) {
				fileNamePrefix = URLEncoder.encode(fileNamePrefix, "UTF-8");
				fileNamePrefix = fileNamePrefix.replaceAll("\\+", " ");
			} else {
				fileNamePrefix = new String(fileNamePrefix.getBytes("UTF-8"), "ISO-8859-1");
			}
			if ((request.getHeader("User-Agent") != null) && (request.getHeader("User-Agent").indexOf("Edge") != -1)) {
				fileNamePrefix = fileNamePrefix.replaceAll(" ", "%20");
				fileNamePrefix = URLEncoder.encode(fileNamePrefix, "ISO-8859-1");
				fileNamePrefix = fileNamePrefix.replace("%2520", " ");
			}
			
			// The output file sits in the pers folder and is named with the localized prefix, a
			// timestamp and reportType in lower case. biz.downLoadPersonPhoto then builds it from
			// the temporary folder and sends it.
			tempPath = tempPath + 
					File.separator + fileNamePrefix + "_" 
					+ new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + "." + 
					reportType.toLowerCase();
			
			File tempFile = new File(tempPath);
			biz.downLoadPersonPhoto(tempPath, tempFolder, tempFile, request, response);
			this.exportResult = 1;
		} catch (Exception e) {
			this.exportResult = 2;
			retStr = "400";
			logger.error("export fail", e);
			writerRetResult(retStr, msgStr);
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * 工号自增加设置 触发
	 */
	public void checkPinIncrement() {
		String pinSupportIncrement = request.getParameter("pinSupportIncrement");
		// Passes the requested increment setting on to biz.checkPinIncrement, and the standard
		// result is written afterwards.
		biz.checkPinIncrement(pinSupportIncrement);
		this.writerRetResult(retStr, msgStr);
	}

	/**
	 * 对页面传入的名称进行URL解码
	 */
	public String pageTranscoding() {
		String transcodingName = "";
		try {
			transcodingName = request.getParameter("transcodingName");
			// The name is URL-decoded as UTF-8, so "a%20b" becomes "a b". If decoding fails, the
			// error is logged and the raw value is returned as the message.
			if (Validator.isNotNull(transcodingName)) {
				transcodingName = URLDecoder.decode(transcodingName, "UTF-8");
			}
		} catch (Exception e) {
			logger.error("pageTranscoding", e);
		}
		writerRetResult(retStr, transcodingName);
		return null;
	}

	public PersPerson getUser() {
		return user;
	}

	public void setUser(PersPerson user) {
		this.user = user;
	}

	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public File getPersonPhoto() {
		return personPhoto;
	}

	public void setPersonPhoto(File personPhoto) {
		this.personPhoto = personPhoto;
	}

	public String getPersonPhotoContentType() {
		return personPhotoContentType;
	}

	public void setPersonPhotoContentType(String personPhotoContentType) {
		this.personPhotoContentType = personPhotoContentType;
	}

	public String getPersonPhotoFileName() {
		return personPhotoFileName;
	}

	public void setPersonPhotoFileName(String personPhotoFileName) {
		this.personPhotoFileName = personPhotoFileName;
	}

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public PersCertificate getCertificate() {
		return certificate;
	}

	public void setCertificate(PersCertificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * Replacing %25 first matters: "%2520" first becomes "%20" and then a space at the final step.
	 * A null argument throws NullPointerException.
	 */
	public static String spcCharToNormal(String str) {
		// 转换特殊字符
		return str.replace("%25", "%").replace("%2B", "+").replace("%26", "&").replace("%2F", "/").replace("%3F", "?")
				.replace("%23", "#").replace("%3D", "=").replace("%20", " ");

	}

	public File[] getPersonPhotos() {
		return personPhotos;
	}

	public void setPersonPhotos(File[] personPhotos) {
		this.personPhotos = personPhotos;
	}
}
