/*
 * Serves the person REST endpoints under /pers_person: validated create or edit and merge, real
 * deletion by ids or pin, paged listing, registration with an optional card, batch type change,
 * batch import and photo upload. Reads and writes go through baseBiz, and after a successful write
 * most endpoints notify an external interface through PropertiesUtil.sendWebRequest, passing the
 * affected id. Results are JSON whose "ret" value is 0 or true on success and a negative code
 * naming the failed check or exception. edit and editPersPerson apply the same ordered validation,
 * and batchImportPerson runs editPersPerson once per row. getAll binds request parameters into the
 * shared person and pager fields, which then act as the query filter and paging state.
 */
package com.zk.pers.resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zk.auth.page.AuthPageUtil;
import com.zk.auth.util.AuthConstUtil;
import com.zk.common.bean.PagerBean;
import com.zk.common.biz.IBaseBiz;
import com.zk.common.util.B64;
import com.zk.common.util.BeanUtils;
import com.zk.common.util.CheckCharacter;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.FileReadUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PinyinUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/pers_person")
public class PersPersonResource extends PersPersonResourceAbstract{
	
	/**
	 * Injected by JAX-RS; getAll and getGridHeader read their parameters from it.
	 */
	@Context
	HttpServletRequest request;

	/**
	 * getAll and getGridHeader write their body straight to this response and return null.
	 */
	@Context
	HttpServletResponse response;

	/**
	 * Generic persistence facade: lookups by id or by a property value, plus save, merge, update,
	 * delete and existence checks.
	 */
	@Autowired
	private IBaseBiz baseBiz;
	/**
	 * Used here only by delRealById to perform the deletion.
	 */
	@Autowired
	private IPersPersonBiz persPersonBiz;
	/**
	 * Filter template that getAll fills from request parameters. As a field, values bound by one
	 * call are still on it for the next call on this instance.
	 */
	private PersPerson person = new PersPerson();
	/**
	 * Ordering and paging state for getAll, bound from parameters under the "pager" prefix.
	 */
	private PagerBean pager = new PagerBean();
	
	private static Logger logger = Logger.getLogger(PersPersonResource.class);

	@POST
	@Path("/add")
	@Produces("application/json")
	public String add(JSONObject jsonObject) {
		return "";
	}


	
	/**
	 * The ids string comes from "ids" when present; otherwise it is the id of the person found by
	 * "pin". If neither key is given, the empty string is passed on. The same string goes to the
	 * deletion and then to the "person/delRealById" notification.
	 */
	@Override
	public JSONObject delRealById(JSONObject jsonObject) {
		JSONObject retJson = new JSONObject();
		try {
			String idsStr = "";
			if (jsonObject.has("ids")) {
				idsStr = jsonObject.getString("ids");
			} else if (jsonObject.has("pin")) {
				// If the lookup yields null for an unknown pin, the dereference below throws and
				// the method answers ret false.
				PersPerson p = (PersPerson)baseBiz.get(PersPerson.class,"pin",jsonObject.getString("pin"));
				idsStr = p.getId().toString();
			}
			persPersonBiz.delRealById(idsStr);

			JSONObject dataJson = new JSONObject();
			dataJson.put("ids", idsStr);
			PropertiesUtil.sendWebRequest("person/delRealById", dataJson);

			// Reached only after both the deletion and the notification return, so a notification
			// error reports false even though the deletion already ran.
			retJson.put("ret", true);
			
		} catch (Exception e) {
			logger.error("", e);
			try {
				retJson.put("ret", false);
			} catch (JSONException e1) {
				logger.error(e1);
			}
		}
		
		return retJson;
	}



	@Override
	public JSONObject doDimissionById(JSONObject jsonObject) {
		return null;
	}

	/**
	 * Builds the person from the stored row for "pin" when given, overlays the request fields,
	 * then validates and merges. The reply always carries "op", "id" ("" until a merge succeeds)
	 * and "ret" as a string.
	 */
	@Override
	public JSONObject edit(JSONObject json) {
		JSONObject retJson = new JSONObject();
		int ret = 0;
		try {
			retJson.put("id", "");
			retJson.put("op", "person:edit");
			json = CheckCharacter.removeNull(json);
			PersPerson person = new PersPerson();
			// Copying onto a fresh object lets fields missing from the JSON keep their stored
			// values after the overlay below.
			if(json.has("pin"))BeanUtils.copyProperties(person, baseBiz.get(PersPerson.class,"pin",json.get("pin")));
			// The department comes from the "dept_code" lookup when given. Otherwise an empty
			// department is applied only when the person has none or its id is 0, so an existing
			// department such as id 5 is kept.
			PersDepartment dept = json.has("dept_code")?(PersDepartment) baseBiz.get(PersDepartment.class,"code",json.get("dept_code")):new PersDepartment();
			if(json.has("dept_code") || person.getDept()==null || person.getDept().getId()==0){
				// A department without an id falls back to id 1, e.g. a new person sent without
				// dept_code.
				if(dept.getId()==null)dept.setId(1);
				person.setDept(dept);
			}
			// Applied after the department step, so request fields take precedence over values
			// copied from the stored row.
			ClassUtil.objectToBean(person, json, null);
			PersPerson oldPerson = null;
			if (person.getId() != null) {
				oldPerson = (PersPerson) baseBiz.get(person.getClass(), person.getId());
				// The photo path always comes from the stored row, so this endpoint never changes
				// it; updatPersonPic does.
				person.setPhotoPath(oldPerson.getPhotoPath());
			}
			
			String name = person.getName()==null?"":person.getName();
			String nameSpell=PinyinUtil.converterToSpell(name);
			// Stores full spelling plus initials, e.g. converter outputs "zhangsan" and "zs" give
			// "zhangsan,zs"; an empty spelling is stored without the initials.
			if(nameSpell!=null && nameSpell.trim().length()>0)nameSpell+=","+PinyinUtil.converterToFirstSpell(name);
			person.setNamePell(nameSpell);
			
			// Checks run in a fixed order, and the first failure wins: birthday -75, missing pin
			// -71, pin already used by a new person -72, pin changed on an existing person -73,
			// gender -74, mobile -79, email -84, person type -86.
			if (json.has("birthday") &&  !CheckCharacter.isValidDate(json.getString("birthday"))) {
				ret = -75;
			} else if (!"".equals(person.getPin()) && person.getPin() != null) {
				// A new person (no id) is rejected when any stored row already has this pin.
				if (!"".equals(person.getPin()) && person.getId() == null) {// 当人员的主键id为空并且人员编码pin不为空的时候，根据pin在库中
					// 判断该对象是否已经存在
					PersPerson tempPerson = new PersPerson();
					tempPerson.setStatus(null);
					tempPerson.setPin(person.getPin());
					boolean isExist = baseBiz.isExistObject(tempPerson);
					if (isExist) {
						ret = -72;
					}
				} else if (!"".equals(person.getPin()) && person.getId() != null
						&& !oldPerson.getPin().equals(person.getPin())) {// 当人员的主键不为空并且人员编码pin不为空
					ret = -73;
				}
				if (ret == 0 && person.getGender() != null) {
					// Upper-casing first lets "m" pass and be stored as "M".
					String gender = person.getGender().toUpperCase();
					if (!gender.equals("M") && !gender.equals("F")) {
						ret = -74;
					}
					person.setGender(gender);
				}
				// Mobile is checked only when non-empty, but email is checked whenever non-null,
				// so "" reaches isEmail.
				if (ret == 0 && StringUtils.isNotEmpty(person.getMobilePhone()) && !CheckCharacter.isMobileNO(person.getMobilePhone())) {
					ret = -79;
				} else if (ret == 0 && person.getEmail() != null && !CheckCharacter.isEmail(person.getEmail())) {
					ret = -84;
				} else if(ret == 0 && person.getPersonType()!=null && person.getPersonType() != PersConstUtil.PERSON_TYPE_EMPLOYEE
						&& person.getPersonType() != PersConstUtil.PERSON_TYPE_HOTEL){
					ret = -86;
				}
			} else {
				ret = -71;
			}
			if (ret == 0) {
				// The id is read from the object merge returns, which is how a new person's id is
				// obtained.
				int id = ((PersPerson) baseBiz.merge(person)).getId();
				
				JSONObject json1 = new JSONObject();
				json1.put("id", id + "");
				//同步接口对接
				PropertiesUtil.sendWebRequest("person/edit", json1);
				retJson.put("id", id);
			}
		} catch (NullPointerException e) {
			logger.error("editPersPerson:"
					+ "-87" + "----" + json.toString());
			logger.error("", e);
			ret = -87;
		} catch (JSONException e) {
			logger.error("editPersPerson:"
					+ "-88" + "----" + json.toString());
			logger.error("", e);
			ret = -88;
		} catch (Exception e) {
			logger.error("editPersPerson:"
					+ "-89" + "----" + json.toString());
			logger.error("", e);
			ret = -89;
		} finally {
			try {
				// Written in finally so every path, including failures, reports a code; callers
				// compare it as the string "0".
				retJson.put("ret", ret + "");
			} catch (JSONException e) {
				logger.error("", e);
			}
		}

		return retJson;
	}

	@Override
	public JSONObject updateToRecoverNormal(JSONObject jsonObject) {
		return null;
	}

	public void setPerson(PersPerson person) {
		this.person = person;
	}

	@GET
	@Path("/getAll")
	@Produces("text/plain")
	@Consumes("application/x-www-form-urlencoded")
	public String getAll() {
		try {
			// 页面未指定排序列时 默认采用主键ID降序
			if("".equals(pager.getOrderBy())){
				pager.setOrderBy("id");
				pager.setOrderType("desc");
			}
			person = (PersPerson) ClassUtil.objectToBean(person,
					request.getParameterMap(), null);
			pager = (PagerBean) ClassUtil.objectToBean(pager,
					request.getParameterMap(), "pager");
			// Writes the page to the response itself, hence the null return.
			new AuthPageUtil().responsePagerData(request, response, pager, baseBiz, person, null);
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}
	
	/**
	 * 注册保存人员信息
	 * @param jsonObj
	 * @return
	 * @throws Exception
	 */
	@POST
	@Path("/addPerson")
	@Produces({"application/json", "application/xml"})
	public String addPerson(JSONObject jsonObj) throws Exception{
		// Answers with code keys rather than a single "ret": "1" is always present, and at most
		// one more key is added. "-1" exception, "-2" no body, "-3" no pin, "-4" pin exists, "-5"
		// no department, "3" card number already taken, "4" no card number. In both "3" and "4"
		// the person is already saved, so only a bare {"1":"1"} means person and card were both
		// created.
		logger.info("PersPersonResource.addPerson method exec..");
		
		JSONObject ret = new JSONObject();
		ret.put("1", "1");
		try {
			if(Validator.isNotNull(jsonObj)){
				String pin = jsonObj.has("pin")?jsonObj.getString("pin"):"";
				String name = jsonObj.has("name")?jsonObj.getString("name"):"";
				String gender = jsonObj.has("gender")?jsonObj.getString("gender"):"";
				String mobilePhone = jsonObj.has("mobilePhone")?jsonObj.getString("mobilePhone"):"";
				String personPwd = jsonObj.has("personPwd")?jsonObj.getString("personPwd"):"";
				String cardNo = jsonObj.has("cardNo")?jsonObj.getString("cardNo"):"";
				// "deptId" wins over "dept_code"; the code is resolved to an id so both paths
				// share the lookup below.
				String deptId="";
				if(jsonObj.has("deptId")){
					deptId = jsonObj.getString("deptId");
				}else if(jsonObj.has("dept_code")){
					PersDepartment dept = (PersDepartment)baseBiz.get(PersDepartment.class,"code",jsonObj.get("dept_code"));
					deptId = dept.getId().toString();
				}
				
				PersPerson persPerson = null;

				if(Validator.isNotNull(pin)){
					persPerson = (PersPerson) baseBiz.get(PersPerson.class, "pin", pin);
					
					if(Validator.isNull(persPerson)){//人员不存在，保存人员及其设备(卡)到数据库
						persPerson = new PersPerson();
						
						if(Validator.isNotNull(deptId)){
							// A non-numeric deptId throws NumberFormatException and ends with key
							// "-1".
							PersDepartment dept = (PersDepartment) baseBiz.get(PersDepartment.class, Integer.parseInt(deptId));
							persPerson.setDept(dept);
							persPerson.setPin(pin);
							persPerson.setName(name);
							persPerson.setGender(gender);
							persPerson.setMobilePhone(mobilePhone);
							persPerson.setPersonPwd(personPwd);
							baseBiz.save(persPerson);
							//同步接口对接
							JSONObject personObject = new JSONObject();
							personObject.put("id",persPerson.getId());
							// The notification uses the id read from persPerson after save.
							PropertiesUtil.sendWebRequest("person/edit", personObject);
							
							if(Validator.isNotNull(cardNo)){//保存更新人员时设备号码不为空
								// An existing card with this number is left as it is, neither
								// reassigned nor updated.
								PersCard persCard = (PersCard) baseBiz.get(PersCard.class, "cardNo", cardNo);
								if(Validator.isNull(persCard)){//新增设备(卡)
									persCard = new PersCard();
									persCard.setCardNo(cardNo); //设置卡号
									persCard.setPerson(persPerson); //设置人员
									// New cards are issued as the main card in the valid state,
									// stamped with the current time.
									persCard.setCardType(PersConstUtil.MAIN_CARD); //设置卡类型为0,代表是卡
									persCard.setCardState(PersConstUtil.CARD_VALID);
									persCard.setIssueTime(new Timestamp(System.currentTimeMillis()));
									baseBiz.save(persCard);//保存卡
								}else{
									ret.put("3", "3");
								}
								
							}else{
								ret.put("4", "4");
							}
						}else{
							ret.put("-5", "-5");
						}
					}else{
						ret.put("-4", "-4");
					}

				}else{
					ret.put("-3", "-3");
				}
				
			}else{
				ret.put("-2", "-2");
			}
		} catch (Exception e) {
			logger.error("add persion info error:"+e);
			ret.put("-1", "-1");
		}
		
		logger.info("save persion info end,return ret = "+ret);
		return ret.toString();
	}
	
	@GET
	@Path("/getGridHeader")
	@Produces("text/html")
	@Consumes("application/x-www-form-urlencoded")
	public String getGridHeader() {
		try {
			// Together with Expires 0 these headers stop clients and proxies from caching the
			// header definition.
			response.setHeader("Cache-Control", "no-store");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setCharacterEncoding("UTF-8");
			response.setContentType("text/html;charset=utf-8");
			String packageName = request.getParameter("packageName");
			String actionName = request.getParameter("actionName");
			// The XML file name defaults to the action name unless "xmlFileName" overrides it.
			String xmlFileName = actionName;
			if(request.getParameter("xmlFileName")!=null){
				xmlFileName = request.getParameter("xmlFileName");
			}
			Map<String,String> map=new PageUtil().getGridHeader(PageUtil.getXMLFilePath(request, packageName, xmlFileName), actionName, request);
			response.getWriter().write(net.sf.json.JSONObject.fromObject(map).toString());
			response.getWriter().flush();
		} catch (Exception e) {
			logger.error("", e);
		}
		return null;
	}
	
	/**
	 * "ids" is comma separated and each person is updated in turn, so earlier updates stay when a
	 * later one fails. For "3,x,5", person 3 is updated, "x" throws NumberFormatException giving
	 * -111, and 5 is never reached. A missing key gives -112, anything else -110.
	 */
	@POST
	@Path("batchPersPersonChangeType")
	@Produces("application/json")
	public String batchPersPersonChangeType(JSONObject json){
		try {
			String idsStr = json.getString("ids");
			String personType = json.getString("personType");
			String[] ids = idsStr.split(",");
			for(String id : ids){
				PersPerson tempPerson=(PersPerson) baseBiz.get(PersPerson.class, Integer.parseInt(id));
				tempPerson.setPersonType(Short.parseShort(personType));
				baseBiz.update(tempPerson);
			}
			return "{'ret':'0'}";
		}catch(JSONException e){
			logger.error("batchPersPersonChangeType:"+"-112"+"----"+json.toString());
			logger.error("",e);
			return "{'ret':'-112'}";
		}catch(NumberFormatException e){
			logger.error("batchPersPersonChangeType:"+"-111"+"----"+json.toString());
			logger.error("",e);
			return "{'ret':'-111'}";
		}catch(Exception e){
			logger.error("batchPersPersonChangeType:"+"-110"+"----"+json.toString());
			logger.error("",e);
			return "{'ret':'-110'}";
		}
	}

	/**
	 * Same validation and codes as edit, but the person is built only from the JSON through Gson
	 * rather than starting from the stored row, so fields absent from the request are not filled
	 * from the database before the merge.
	 */
	@POST
	@Path("/editPersPerson")
	@Produces("application/json")
	public String editPersPerson(JSONObject jsonObject) {
		JSONObject retJson = new JSONObject();
		int ret = 0;
		try {
			retJson.put("id", "");
			retJson.put("op", "person:editPersPerson");
			// Read before removeNull so the raw deptId value is used.
			String deptId = jsonObject.has("deptId")?jsonObject.getString("deptId"):"";
			jsonObject = CheckCharacter.removeNull(jsonObject);
			
			System.out.println(jsonObject);
			
			// The date format governs how Gson parses date fields such as birthday from the JSON.
			Gson gson = new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd").create();
			PersPerson jsonPerson = gson.fromJson(jsonObject.toString(),PersPerson.class);

			// Without a deptId the department is whatever Gson built from the JSON, if anything.
			if(StringUtils.isNotBlank(deptId)){
				PersDepartment dept = (PersDepartment) baseBiz.get(PersDepartment.class, Integer.parseInt(deptId));
				jsonPerson.setDept(dept);
			}
			PersPerson oldPerson = null;
			if (jsonPerson.getId() != null) {
				// The person field serves only for its class here; a missing row makes oldPerson
				// null and ends with -87.
				oldPerson = (PersPerson) baseBiz.get(person.getClass(), jsonPerson.getId());
				jsonPerson.setPhotoPath(oldPerson.getPhotoPath());
			}

			if (jsonObject.has("birthday") &&  !CheckCharacter.isValidDate(jsonObject.getString("birthday"))) {//生日格式合法性
				ret = -75;
			} else if (!"".equals(jsonPerson.getPin()) && jsonPerson.getPin() != null) {
				if (!"".equals(jsonPerson.getPin()) && jsonPerson.getId() == null) {// 当人员的主键id为空并且人员编码pin不为空的时候，根据pin在库中
					// 判断该对象是否已经存在
					PersPerson tempPerson = new PersPerson();
					tempPerson.setStatus(null);
					tempPerson.setPin(jsonPerson.getPin());
					boolean isExist = baseBiz.isExistObject(tempPerson);
					if (isExist) {
						ret = -72;
					}
				} else if (!"".equals(jsonPerson.getPin()) && jsonPerson.getId() != null
						&& !oldPerson.getPin().equals(jsonPerson.getPin())) {// 当人员的主键不为空并且人员编码pin不为空
					ret = -73;
				}
				if (ret == 0 && jsonPerson.getGender() != null) {
					String gender = jsonPerson.getGender().toUpperCase();
					if (!gender.equals("M") && !gender.equals("F")) {
						ret = -74;
					}
					jsonPerson.setGender(gender);
				}
				if (ret == 0 && StringUtils.isNotEmpty(jsonPerson.getMobilePhone())
						&& !CheckCharacter.isMobileNO(jsonPerson.getMobilePhone())) {
					ret = -79;
				} else if (ret == 0 && jsonPerson.getEmail() != null
						&& !CheckCharacter.isEmail(jsonPerson.getEmail())) {
					ret = -84;
				} else if(ret == 0 && jsonPerson.getPersonType()!=null && jsonPerson.getPersonType() != PersConstUtil.PERSON_TYPE_EMPLOYEE
						&& jsonPerson.getPersonType() != PersConstUtil.PERSON_TYPE_HOTEL){
					ret = -86;
				}
			} else {
				ret = -71;
			}
			if (ret == 0) {//校验通过，进行相关数据保存操作
				
				int id = ((PersPerson) baseBiz.merge(jsonPerson)).getId();
				
				JSONObject json = new JSONObject();
				json.put("id", id + "");
				//同步接口对接
				PropertiesUtil.sendWebRequest("person/edit", json);
				retJson.put("id", id);
			}
		} catch (NullPointerException e) {
			logger.error("editPersPerson:"
					+ "-87" + "----" + jsonObject.toString());
			logger.error("", e);
			ret = -87;
		} catch (JSONException e) {
			logger.error("editPersPerson:"
					+ "-88" + "----" + jsonObject.toString());
			logger.error("", e);
			ret = -88;
		} catch (Exception e) {
			logger.error("editPersPerson:"
					+ "-89" + "----" + jsonObject.toString());
			logger.error("", e);
			ret = -89;
		} finally {
			try {
				retJson.put("ret", ret + "");
			} catch (JSONException e) {
				logger.error("", e);
			}
		}

		// Returned as a string so batchImportPerson can parse it back per row.
		return retJson.toString();
	}
	

	
	/**
	 * 保存指纹信息到DB
	 * @param fingerIdArray
	 * @param fpTemplateArray
	 * @param oldPerson
	 * @param person
	 * @return
	 */
	private String saveFPDataToDB(String[] fingerIdArray, String[] fpTemplateArray, PersPerson oldPerson, PersPerson person) throws Exception{
		// fingerIdArray[i] is the finger number for fpTemplateArray[i], so both arrays must be the
		// same length. An empty template array deletes every stored template. Otherwise stored
		// templates with a listed finger are rewritten, unlisted ones are deleted, and listed
		// fingers not yet stored are saved as new. Returns null.
		boolean isExist = false;
		String tempTemplate = null;
		Short tempFingerId = null;
		long currTime = System.currentTimeMillis();
		// A person with no stored counterpart has its templates handled on the given object.
		if(oldPerson == null){//对person的指纹信息进行新增操作
			oldPerson = person;
		}
		if(fpTemplateArray==null || fpTemplateArray.length == 0){//指纹信息数组为空时，删除指纹数据
			Iterator<PersBioTemplate> itr = oldPerson.getPersBioTemplateSet().iterator();
			while(itr.hasNext()){
				baseBiz.delete(PersBioTemplate.class, itr.next().getId());
			}
		}else{
			PersBioTemplate fpTemplate = null;
			if(oldPerson.getPersBioTemplateSet().size()!=0){//当前人已注册指纹
				PersBioTemplate oldTemplate = null;
				Iterator<PersBioTemplate> it = oldPerson.getPersBioTemplateSet().iterator();
				while(it.hasNext()){
					isExist = false;
					oldTemplate = it.next();
					// No break, so when a finger number repeats, the last matching index supplies
					// the template.
					for(int i=0; i<fingerIdArray.length; i++){
						if(oldTemplate.getTemplateNo() == Short.parseShort(FileReadUtil.removeTrim(fingerIdArray[i])) ){
							isExist = true;
							tempTemplate = fpTemplateArray[i];
						}
					}
					if (isExist){//指纹信息已存在，做编辑操作
						fpTemplate = new PersBioTemplate();
						fpTemplate.setId(oldTemplate.getId());
						fpTemplate.setTemplate(FileReadUtil.removeTrim(tempTemplate).replaceAll("\\r\\n", "")); //去除字符串两端空格和里面的\r\n
						fpTemplate.setTemplateNo(oldTemplate.getTemplateNo());
						// The creation time is reset to now for edited templates as well as new
						// ones.
						fpTemplate.setCreateTime(new Timestamp(currTime));
						fpTemplate.setValidType(AuthConstUtil.FP_ENABLE);
						fpTemplate.setVersion(PersConstUtil.BioTemplateConstants.FP_BIO_VERSION);
						fpTemplate.setBioType(AuthConstUtil.FP_BIO_TYPE);
						fpTemplate.setPerson(oldPerson);
						baseBiz.merge(fpTemplate);
						
					}else{//指纹信息在实物表中不存在，删除指纹信息
						baseBiz.delete(PersBioTemplate.class, oldTemplate.getId());
					}
				}
				oldTemplate = null;
				List<Short> fingerIdList = new ArrayList<>();
				Iterator<PersBioTemplate> itr = oldPerson.getPersBioTemplateSet().iterator();//在重新查询对象集合，保证是进行上面编辑更新操作之后的现集合
				while(itr.hasNext()){
					oldTemplate = itr.next();
					fingerIdList.add(oldTemplate.getTemplateNo());
				}
				// Each requested finger missing from the collected numbers is saved as a new
				// template.
				for(int i=0; i<fingerIdArray.length; i++){
					isExist = false;
					tempFingerId = Short.parseShort(FileReadUtil.removeTrim(fingerIdArray[i]));
					for(int j=0; j<fingerIdList.size(); j++){
						if(tempFingerId == fingerIdList.get(j)){
							isExist = true;
							break;
						}
					}
					if(!isExist){
						fpTemplate = new PersBioTemplate();
						fpTemplate.setTemplate(FileReadUtil.removeTrim(fpTemplateArray[i]).replaceAll("\\r\\n", ""));
						fpTemplate.setTemplateNo(tempFingerId);
						fpTemplate.setCreateTime(new Timestamp(currTime));
						fpTemplate.setValidType(AuthConstUtil.FP_ENABLE);
						fpTemplate.setVersion(PersConstUtil.BioTemplateConstants.FP_BIO_VERSION);
						fpTemplate.setBioType(AuthConstUtil.FP_BIO_TYPE);
						fpTemplate.setPerson(oldPerson);
						baseBiz.save(fpTemplate);
					}
				}
				
			}else{
				for(int i=0; i<fingerIdArray.length; i++){//进行新增操作
					fpTemplate = new PersBioTemplate();
					fpTemplate.setTemplate(FileReadUtil.removeTrim(fpTemplateArray[i]).replaceAll("\\r\\n", ""));
					fpTemplate.setTemplateNo(Short.parseShort(FileReadUtil.removeTrim(fingerIdArray[i])));
					fpTemplate.setCreateTime(new Timestamp(currTime));
					fpTemplate.setValidType(AuthConstUtil.FP_ENABLE);
					fpTemplate.setVersion(PersConstUtil.BioTemplateConstants.FP_BIO_VERSION);
					fpTemplate.setBioType(AuthConstUtil.FP_BIO_TYPE);
					fpTemplate.setPerson(oldPerson);
					baseBiz.save(fpTemplate);
				}
			}
		}
		return null;
	}
	
	/**
	 * 批量导入新增人员信息
	 * @param json
	 * @return
	 */
	@POST
	@Path("batchImportPerson")
	@Produces("application/json")
	public String batchImportPerson(JSONObject json){
		// Rows are imported one by one through editPersPerson. Success maps pin to the new id and
		// fail maps pin to its code, e.g. {"success":{"p1":"12"},"fail":{"p2":"-72"}}. Without
		// "data" the reply is "{}".
		JSONObject importReturnJson = new JSONObject();
		if(json.has("data")){
			try {
				importReturnJson.put("op", "person:batchImportPerson");
				JSONObject successArray = new JSONObject();
				JSONObject failArray = new JSONObject();
				JSONObject persJson;
				String retStr;
				JSONObject retJson;
				JSONArray persArray = json.getJSONArray("data");
				for(int i=0;i<persArray.length();i++){
					persJson=persArray.getJSONObject(i);
					// Each row is saved independently, so rows before a later failure stay saved.
					retStr = editPersPerson(persJson);
					retJson=new JSONObject(retStr);
					if(retJson.getString("ret").equals("0"))
						successArray.put(persJson.getString("pin"), retJson.getString("id"));
					else
						failArray.put(persJson.getString("pin"), retJson.getString("ret"));
				}
				importReturnJson.put("success", successArray);
				importReturnJson.put("fail", failArray);
				importReturnJson.put("ret", "0");
			}catch(JSONException e){
				logger.error("batchImportPerson:"+"-130"+"----"+json.toString());
				// A JSONException, such as a row without "pin", returns this fixed reply even if
				// earlier rows were already imported.
				return "{'ret':'-130','success':'','fail':'','op':'person:batchImportPerson'}";
			}catch(Exception e){
				// Other exceptions fall through and return whatever was built so far, possibly
				// only "op" with no "ret".
				logger.error("batchImportPerson:"+"-131"+"----"+json.toString());
				logger.error("",e);
			}
		}
		return importReturnJson.toString();
	}

	@POST
	@Path("/updatPersonPic")
	@Produces("application/json")
	public String updatPersonPic(JSONObject json) {
		JSONObject retValue = new JSONObject();
		String ret = "0";
		String interName = "person/updatPersonPic:----";
		try{
			retValue.put("op", "bioTemplate:delBiotemp");
			// A missing personPin becomes "-1", which the lookup normally fails to match, giving
			// -190.
			String personPin = json.optString("personPin","-1");
			PersPerson tempPerson = (PersPerson) baseBiz.get(PersPerson.class,"pin", personPin);
			if(tempPerson!=null){
				String imgName=json.optString("imgName");
				String imgType=json.optString("imgType");
				String imgStr=json.optString("imgStr");
				boolean flag = true;
				
				// Both checks run, so when both fields are blank the later one leaves ret as -195.
				if(StringUtils.isBlank(imgName)){
					ret = "-194";
					logger.error(interName+retValue.toString()+"----"+json.toString());
					flag = false;
				}
				if(StringUtils.isBlank(imgStr)){
					ret = "-195";
					logger.error(interName+retValue.toString()+"----"+json.toString());
					flag = false;
				}
				if(StringUtils.isBlank(imgType)){
					imgType = "jpg";
				}
				if(flag){
					// The photo folder is the part of this class's resource path before "WEB-INF",
					// plus pers/photo; the path is URL-decoded first so encoded characters such as
					// spaces resolve.
					String filePaths =this.getClass().getResource("").getPath();
				 	String realpath = URLDecoder.decode(filePaths, "UTF-8");
				  	String[] strPath = realpath.split("WEB-INF");
					String spath = strPath[0];
				 	realpath = spath+"pers"+File.separator+"photo";
				 	String imgFilePath = realpath+File.separator+personPin+"."+imgType;
				 	// The extension must be jpg, jpeg, png, gif or bmp in any case, and the
				 	// resolved file must lie inside the photo folder. A pin containing "../" that
				 	// resolves elsewhere is refused and reported as -192 by the catch.
				 	if(!imgType.matches("(?i)jpe?g|png|gif|bmp") || !isInsideFolder(new File(realpath), new File(imgFilePath))){
				 		throw new IllegalArgumentException("invalid image file name: "+personPin+"."+imgType);
				 	}
				 	File oldImg = new File(imgFilePath);
				 	// The existing photo is removed before the new one is written.
				 	if(oldImg.exists()){
				 		oldImg.delete();//删除已有照片
					}
				 	oldImg = null;
				 	boolean isSuccess = B64.GenerateImage(imgStr,imgFilePath);//生成本地图片
					if(isSuccess){
						// Stored as a relative web path with forward slashes, independent of
						// File.separator.
						String photoPath = "pers/photo/"+(personPin)+"."+imgType;
						tempPerson.setPhotoPath(photoPath);
						baseBiz.update(tempPerson);//更新人员照片路径
					}else{
						ret = "-192";
					}
				}
				retValue.put("ret", ret);
			}else{
				ret="-190";
				retValue.put("ret", ret);
				logger.error(interName+retValue.toString()+"----"+json.toString());
			}
		}catch(Exception e){
			logger.error("",e);
			try {
				retValue.put("ret", "-192");
			} catch (JSONException e1) {
				logger.error(e1);
			}
		}
		return retValue.toString();
	}

	/**
	 * Canonical paths resolve "." and ".." segments before comparing. The trailing separator
	 * prevents sibling prefixes from matching: for folder /a/photo the base is "/a/photo/", so
	 * /a/photo2/x.jpg returns false.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
    
}
