/*
 * Serves the mobile app's personnel endpoints under /v1. Most handlers take a JSON body, either a
 * person bean or a string map, hand it to the person, card, department, leave-person and
 * temp-person services, and reply with a JSON string whose "ret" is "OK" or "400" and whose "data"
 * or "message" holds the result or a localized text. PIN and card format rules live in the shared
 * properties read through PropertiesUtil. setParams writes them, and getPersPin, editPersPerson
 * and loginRegistrarPersPerson read them. Both person-creating paths first compare the current
 * employee count with the license or trial limit. The optional acc and ele modules are called by
 * bean name through InvokeUtil, and only after AuthOperateUtil reports that the module is
 * installed.
 */
package com.zk.pers.app.controller;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseBeanOperateUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.guard.license.bean.Module;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EncrypAESUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.StringUtils;
import com.zk.common.util.Validator;
import com.zk.pers.app.biz.IPersAppBiz;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.bean.PersTempPersonBean;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.biz.IPersTempPersonBiz;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersTempPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * app个人信息API接口
 */
@Controller
@ApiIgnore
@RequestMapping(value = "/v1")
public class PersAppController {
    /**
     * Person service used for license counts, lookups by PIN, the longest-PIN check in setParams
     * and the direct create path in loginRegistrarPersPerson.
     */
    @Autowired
    private IPersPersonBiz persPersonBiz;

    /**
     * App service that performs the create-or-update in editPersPerson and builds access levels,
     * the department tree and the data counts.
     */
    @Autowired
    private IPersAppBiz persAppBiz;
    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;

    @Autowired
    private IPersBioTemplateBiz persBioTemplateBiz;

    @Autowired
    private IPersCardBiz persCardBiz;

    /**
     * Used directly by setParams to count persons whose PIN contains letters before letters may be
     * switched off.
     */
    @Autowired
    private IPersPersonDao persPersonDao;

    /**
     * Used by setParams to count existing cards before the card number base may change.
     */
    @Autowired
    private IPersCardDao persCardDao;

    /**
     * Resolves the AuthUser from the user name taken out of the decrypted token.
     */
    @Autowired
    private IAuthUserBiz authUserBiz;

    /**
     * Leave records are checked only when pers.pinRetain is "true", so PINs listed there are
     * refused for new persons.
     */
    @Autowired
    private IPersLeavePersonBiz persLeavePersonBiz;

    /**
     * Stores self-registrations as temp persons whenever pers.pinCheck is not "false", and is also
     * checked for PIN clashes.
     */
    @Autowired
    private IPersTempPersonBiz persTempPersonBiz;

    /**
     * 默认PIN长度
     */
    private static final int DEFAULT_PIN_LENGTH = 9;


    /**
     * 获取增量PIN
     * @param personBean
     * @return
     */
    @RequestMapping(value = "/getPersPin", method = {RequestMethod.POST})
    @ResponseBody
    public String getPersPin(@RequestBody PersPersonBean personBean) {
        // The reply stays an empty JSON object unless every condition below holds, so a caller
        // gets no "ret" at all when no PIN can be suggested.
        JSONObject retJson = new JSONObject();

        // The flags are compared with the exact strings "false" and "true", so a missing or
        // differently spelled property suppresses the suggestion.
        String pinSupportLetter = PropertiesUtil.getValue("pers.pinSupportLetter");
        String pinSupportIncrement = PropertiesUtil.getValue("pers.pinSupportIncrement");

        // Only new persons, recognized by an empty id, get a suggested PIN. For an edit the reply
        // is empty.
        if (Validator.isNull(personBean.getId())) {
            if ("false".equals(pinSupportLetter) && "true".equals(pinSupportIncrement)) {
                // The last automatic PIN is read from Redis under PER_AUTO_PIN. This method only
                // reads the key and never writes the incremented value back, so repeated calls
                // return the same suggestion until the key is changed elsewhere.
                String pin = Redis.getInstance().get("PER_AUTO_PIN");
                if (Validator.isNotNull(pin)) {
                    // BigInteger keeps long numeric PINs exact and drops leading zeros. For
                    // example, a stored "000123" parses to 123 and the suggestion becomes "124".
                    BigInteger incrementPin = new BigInteger(pin).add(new BigInteger("1"));
                    // The suggestion is withheld when it has more digits than pers.pinLen. For
                    // example, with pinLen 9, a stored 999999999 gives 1000000000, which has 10
                    // digits, so nothing is returned.
                    if (incrementPin.toString().length() <= Integer.valueOf(PropertiesUtil.getValue("pers.pinLen"))) {
                        JSONObject pinObject = new JSONObject();
                        JSONObjectUtil.setToJson(pinObject, "pin", incrementPin.toString());
                        JSONObjectUtil.setToJson(retJson, "ret", "OK");
                        JSONObjectUtil.setToJson(retJson, "data", pinObject);
                    }
                }
            }
        }
        return retJson.toString();
    }


    /**
     * 增加或修改人员信息
     * @param personBean
     * @return
     */
    @RequestMapping(value = "/editPersPerson", method = {RequestMethod.POST})
    @ResponseBody
    public String editPersPerson(@RequestBody PersPersonBean personBean) {
        // Stays empty throughout this method and is only passed to delHeadportrait when the
        // business layer raises a ZKBusinessException.
        String photoPath = "";
        JSONObject retJson = new JSONObject();
        // 如果ID为空则为新增
        if (Validator.isNull(personBean.getId())) {
            // 获取已有人员数
            int personSize = this.persPersonBiz.getIdCountByPersonType((short) 0);
            // 判断是否授权
            ModuleBean moduleBean = LicenseUtil.getLicenseContext().getLicenseModule("systempers");
            // License rule for creates. With an available systempers module the limit is the
            // licensed control count, otherwise the trial count. A new person is allowed only
            // while the current number of type-0 persons is strictly below the limit, so 500
            // existing persons against a limit of 500 is refused.
            Boolean licenseResult = false;
            int count = 0;
            if (moduleBean.licenseAvaiable()) {
                count = LicenseUtil.getLicenseContext().getControlCount(Module.MODULE_SYSTEM_PERS);
                if (personSize < count) {
                    licenseResult = true;
                }
            } else {
                count = LicenseUtil.getTrialControlCount("systempers");
                if (personSize < count) {
                    licenseResult = true;
                }
            }
            // A refusal returns ret 400 with the localized max-count text before anything is
            // written.
            if (!licenseResult) {
                retJson = JSONObjectUtil.setToJson(retJson, "ret", "400");
                retJson = JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_license_maxCount}"));
                return retJson.toString();
            }
        }

        try {
            // When pers.pinRetain is "true", a create whose PIN appears in the leave records is
            // refused. Updates, which carry an id, skip this check. Because the call sits inside
            // the try, a missing property ends in the generic failure reply.
            String pinRetain = PropertiesUtil.getValue("pers.pinRetain");
            if (pinRetain.equals("true") && Validator.isNotNull(personBean.getPin()) && Validator.isNull(personBean.getId())) {
                PersLeavePerson persLeavePerson = this.persLeavePersonBiz.findUniqueBy("pin", personBean.getPin());
                if (Validator.isNotNull(persLeavePerson)) {
                    JSONObjectUtil.setToJson(retJson, "ret", "400");
                    JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_app_pinExist}"));
                    return retJson.toString();
                }
            }
            // A single call handles both create and update. A ZKBusinessException carries a
            // message that is returned as is under "data", while any other exception is answered
            // with the localized failure text.
            persAppBiz.updatePerson(personBean);
            JSONObjectUtil.setToJson(retJson, "ret", "OK");
            JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_op_succeed}"));
        } catch (ZKBusinessException e) {
            PersPersonUtil.delHeadportrait(photoPath);
            retJson = JSONObjectUtil.setToJson(retJson, "ret", "400");
            retJson = JSONObjectUtil.setToJson(retJson, "data", e.getMessage());
        } catch (Exception e) {
            retJson = JSONObjectUtil.setToJson(retJson, "ret", "400");
            retJson = JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_op_failed}"));
        }
        return retJson.toString();
    }

    /**
     * 根据PIN查询权限组
     * @param personBean
     * @return
     */
    @RequestMapping(value = "/getAccLevelsByPin", method = {RequestMethod.POST})
    @ResponseBody
    public String getAccLevelsByPin(@RequestBody PersPersonBean personBean) {
        JSONObject retJson = new JSONObject();
        JSONArray accLevelArray = new JSONArray();
        // getAccLevels fills the array it is given and returns it. The PIN from the body is passed
        // on unchecked.
        accLevelArray = persAppBiz.getAccLevels(personBean.getPin(), accLevelArray);

        JSONObjectUtil.setToJson(retJson, "ret", "OK");
        JSONObjectUtil.setToJson(retJson, "data", accLevelArray);
        return retJson.toString();
    }

    /**
     * 根据用户获取部门树
     * @param message
     * @return
     */
    @RequestMapping(value = "/getDepts", method = {RequestMethod.POST})
    @ResponseBody
    public String getDepts(@RequestBody Map<String, String> message) {
        JSONObject retJson = new JSONObject();
        // The token is AES-decrypted and the user name is the text before the first underscore.
        // For example, a decrypted "admin_xyz" yields "admin".
        String token = EncrypAESUtil.decryptToString(message.get("token"));
        String userName = token.split("_")[0];
        // The user found here is handed to getDeptTree, so the tree in the reply is built for that
        // account.
        AuthUser authUser = authUserBiz.findUniqueBy("username", userName);
        JSONObjectUtil.setToJson(retJson, "ret", "OK");
        JSONObjectUtil.setToJson(retJson, "data", persAppBiz.getDeptTree(authUser));
        return retJson.toString();
    }

    /**
     * 获取总记录数
     * @param personBean
     * @return
     */
    @RequestMapping(value = "/getPersonDataCount", method = {RequestMethod.POST})
    @ResponseBody
    public String getPersonDataCount(@RequestBody PersPersonBean personBean) {
        JSONObject retJson = new JSONObject();
        // The request body is not read. The counts come entirely from getPersonDataCount.
        JSONObject dataJson = persAppBiz.getPersonDataCount();
        JSONObjectUtil.setToJson(retJson, "ret", "OK");
        JSONObjectUtil.setToJson(retJson, "data", dataJson);
        return retJson.toString();
    }

    /**
     * 根据PIN或者姓名模糊查询人
     * @param message
     * @return
     */
    @RequestMapping(value = "/getPersonByPinOrName", method = {RequestMethod.POST})
    @ResponseBody
    public String getPersonByPinOrName(@RequestBody Map<String, String> message) {
        // Returns one page of normal employees, each with main card, photo, operation privilege,
        // access levels and biometric template counts. Any exception turns into ret 400 with the
        // failure text under "message" rather than "data".
        int totalCount = 0;
        List<PersPerson> personList = new ArrayList<>();
        JSONObject retJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jSONObject = new JSONObject();
        try {
            String filter = message.get("filter");
            // Paging defaults to page 1 with 20 rows. A non-numeric value throws and ends in the
            // catch block.
            int pageNo = Validator.isNotNull(message.get("pageNo")) ? Integer.valueOf(message.get("pageNo")) : 1;
            int pageSize = Validator.isNotNull(message.get("pageSize")) ? Integer.valueOf(message.get("pageSize")) : 20;

            // 限定status=0的人员，状态为正常
            String conditional = " and e.status=0 and e.personType=0 and e.dept.status=0";

            // The raw token goes to AuthPermUtil to scope the page query, while the decrypted user
            // name finds the AuthUser used by the total count.
            String token = message.get("token");
            String username = EncrypAESUtil.decryptToString(token).split("_")[0];
            AuthUser authUser = authUserBiz.findUniqueBy("username", username);
            if (Validator.isNotNull(filter)) {
                // 转义单引号，防止查询语句注入
                String escapedFilter = filter.replace("'", "''");
                // The filter is matched as a substring of PIN and name. Doubling single quotes
                // keeps it inside the quoted literal, so O'Neil becomes O''Neil. Non-Chinese
                // installs also match lastName.
                StringBuffer sb = new StringBuffer();
                // 附加PIN号
                sb.append(" and ( e.pin like '%" + escapedFilter + "%'");
                // 判断安装语言
                if (!"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())) {
                    //非中文用lastName字段
                    sb.append(" or e.name like '%" + escapedFilter + "%' or e.lastName like '%" + escapedFilter + "%')");
                } else {
                    //中文用name字段
                    sb.append(" or e.name like '%" + escapedFilter + "%')");
                }
                // Both branches close the parenthesis opened after the PIN clause, so the OR group
                // stays joined by AND to the status, type and department conditions.
                conditional += sb.toString();
            }
            // Most recently changed persons come first, with PIN descending as the tie-break.
            String orderBy = " order by e.changeTime desc, e.pin desc ";
            // The offset counts from zero: page 3 with 20 rows starts at row 40.
            int start = ((pageNo - 1) * pageSize);
            // 根据分页返回人员信息
            personList = AuthPermUtil.findAllByUserPage(PersPerson.class, token, null, start, pageSize, orderBy, conditional, null);
            // The total comes from a separate count query that receives the same filter as both
            // PIN and name. It is not taken from the size of the page list.
            totalCount = persPersonBiz.getPersonCountByPinAndName(authUser, filter, filter);
            for (PersPerson person : personList) {
                JSONArray accLevelArray = new JSONArray();
                // Only the listed properties are copied from the entity. A new response field must
                // be added to this list or put on jsonObj below.
                JSONObject jsonObj = BaseBeanOperateUtil.beanToJson(person, "id,pin,name,lastName,createTime,email,personPwd,mobilePhone,dept.code,dept.name");

                //设置人员主卡
                PersCard validCard = persCardBiz.getMainCardByPin(person.getPin());
                // Persons without a main card get an empty string rather than a missing key.
                jsonObj.put("cardNo", validCard == null ? "" : validCard.getCardNo());
                jsonObj.put("gender", person.getGender());

                // A photo path may carry a "?t=" suffix, and only the part before it is returned.
                // For example, "pers/photo/a.jpg?t=123" becomes "pers/photo/a.jpg".
                if (Validator.isNotNull(person.getPhotoPath())) {
                    String photoPath = person.getPhotoPath();
                    //去掉后面的随机数
                    if (photoPath.indexOf("?t=") != -1) {
                        photoPath = photoPath.split("\\?t=")[0];
                    }
                    jsonObj.put("photoImg", photoPath);
                }

                //是否有权限操作授权功能
                short privilege = 0;
                // The acc bean is called by name only when that module is installed. Otherwise
                // privilege stays 0 and opAuth is false.
                if (AuthOperateUtil.isExistInSystemModule("acc")) {
                    privilege = (Short) InvokeUtil.invokeObjMethod("accPersonBiz", "getPrivilegeById", new Class[]{Integer.class}, new Object[]{person.getId()}, true);
                }
                // opAuth is true only when the returned privilege equals 14.
                jsonObj.put("opAuth", privilege == 14 ? true : false);
                //获取授权权限组
                accLevelArray = persAppBiz.getAccLevels(person.getPin(), accLevelArray);
                // The query condition on e.dept.status only matches persons with a department, so
                // getDept() is used here without a null check.
                jsonObj.put("deptId", person.getDept().getId());
                jsonObj.put("deptCode", person.getDept().getCode());
                jsonObj.put("deptName", person.getDept().getName());
                jsonObj.put("accLevels", accLevelArray);

                // The returned array is read by position: index 0 is finger, 1 is face and 2 is
                // vein template count.
                Object[] obj = persBioTemplateBiz.getAllBioTemplateCount(person.getId());
                jsonObj.put("fingerTemplateCount", obj[0]);
                jsonObj.put("faceTemplateCount", obj[1]);
                jsonObj.put("veinTemplateCount", obj[2]);
                jsonArray.put(jsonObj);
            }
            jSONObject.put("totalCount", totalCount);
            jSONObject.put("rows", jsonArray);
            retJson.put("ret", "OK");
            retJson.put("data", jSONObject);
        } catch (Exception e) {
            JSONObjectUtil.setToJson(retJson, "ret", "400");
            JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${common_op_failed}"));
        }
        return retJson.toString();
    }

    /**
     * 获取人员信息
     * @param personBean
     * @return
     */
    @RequestMapping(value = "/getPersonByPin", method = {RequestMethod.POST})
    @ResponseBody
    public String getPersonByPin(@RequestBody PersPersonBean personBean) {
        JSONObject retJson = new JSONObject();
        JSONArray accLevelArray = new JSONArray();
        try {
            // An empty PIN is answered with ret 400 and the select-object prompt before any
            // lookup.
            if (Validator.isNull(personBean.getPin())) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_prompt_selectObj}"));
                return retJson.toString();
            }

            if (Validator.isNotNull(personBean.getPin())) {
                PersPerson persPerson = persPersonBiz.getPersonByPin(personBean.getPin());
                // Unlike the list endpoint, gender is copied through the property list here and
                // department fields are added separately below.
                JSONObject jsonObj = BaseBeanOperateUtil.beanToJson(persPerson, "id,pin,name,lastName,createTime,email,personPwd,mobilePhone,gender");

                //设置人员主卡
                PersCard validCard = persCardBiz.getMainCardByPin(persPerson.getPin());
                jsonObj.put("cardNo", validCard == null ? "" : validCard.getCardNo());
                if (Validator.isNotNull(persPerson.getPhotoPath())) {
                    String photoPath = persPerson.getPhotoPath();
                    //去掉后面的随机数
                    if (photoPath.indexOf("?t=") != -1) {
                        photoPath = photoPath.split("\\?t=")[0];
                    }
                    jsonObj.put("photoImg", photoPath);
                }

                //是否有权限操作授权功能
                short privilege = 0;
                if (AuthOperateUtil.isExistInSystemModule("acc")) {
                    privilege = (Short) InvokeUtil.invokeObjMethod("accPersonBiz", "getPrivilegeById", new Class[]{Integer.class}, new Object[]{persPerson.getId()}, true);
                }
                // Same privilege rule as the list endpoint: true only for 14, and 0 when acc is
                // not installed.
                JSONObjectUtil.setToJson(jsonObj, "opAuth", privilege == 14 ? true : false);

                Object[] obj = persBioTemplateBiz.getAllBioTemplateCount(persPerson.getId());
                JSONObjectUtil.setToJson(jsonObj, "fingerTemplateCount", obj[0]);
                JSONObjectUtil.setToJson(jsonObj, "faceTemplateCount", obj[1]);
                JSONObjectUtil.setToJson(jsonObj, "veinTemplateCount", obj[2]);
                //获取人员授权组
                accLevelArray = persAppBiz.getAccLevels(personBean.getPin(), accLevelArray);
                jsonObj.put("deptId", persPerson.getDept().getId());
                jsonObj.put("deptCode", persPerson.getDept().getCode());
                jsonObj.put("deptName", persPerson.getDept().getName());
                jsonObj.put("accLevels", accLevelArray);
                retJson.put("ret", "OK");
                retJson.put("data", jsonObj);
            }
        } catch (ZKBusinessException e) {
            retJson = JSONObjectUtil.setToJson(retJson, "ret", "400");
            // A business exception's own message is returned. Any other exception, including one
            // from a failed lookup, yields the generic failure text.
            retJson = JSONObjectUtil.setToJson(retJson, "data", e.getMessage());
        } catch (Exception e) {
            retJson = JSONObjectUtil.setToJson(retJson, "ret", "400");
            retJson = JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_op_failed}"));
        }

        return retJson.toString();
    }

    /**
     * 根据PIN把人员信息真删除掉
     * @param message
     * @return
     */
    @RequestMapping(value = "/delRealById", method = {RequestMethod.POST})
    @ResponseBody
    public String delRealById(@RequestBody Map<String, String> message) {
        JSONObject retJson = new JSONObject();
        // Permanently deletes persons named by a comma-separated PIN list such as "1001,1002".
        String pin = message.containsKey("pin") ? message.get("pin") : null;
        // An empty body is reported under "message" and a blank PIN under "data". Both return ret
        // 400 before any lookup.
        if (message.size() == 0) {
            JSONObjectUtil.setToJson(retJson, "ret", "400");
            JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${common_prompt_selectObj}"));
            return retJson.toString();
        }
        if (StringUtils.isBlank(pin)) {
            JSONObjectUtil.setToJson(retJson, "ret", "400");
            JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_import_pinNotEmpty}"));
            return retJson.toString();
        }
        // The PINs are split on commas without trimming, so "1001, 1002" looks up " 1002" with its
        // leading space.
        List<String> pinlist = Arrays.asList(pin.split(","));
        List<String> idList = persPersonBiz.getIdsByPins(pinlist);
        // PINs without a matching person are ignored. The delete runs as long as at least one PIN
        // matched.
        if (idList.size() > 0) {
            // The id list becomes a comma-joined string by removing spaces and brackets from
            // List.toString, so [12, 15] becomes "12,15".
            persPersonBiz.delRealById(idList.toString().replaceAll(" ", "").replaceAll("\\[", "").replaceAll("\\]", ""));
            JSONObjectUtil.setToJson(retJson, "ret", "OK");
            JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_op_succeed}"));
        } else {
            JSONObjectUtil.setToJson(retJson, "ret", "400");
            JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${pers_app_delPers}"));
        }

        return retJson.toString();
    }

    /**
     * 设置参数
     * @param message
     * @return
     */
    @RequestMapping(value = "/setParams", method = {RequestMethod.POST})
    @ResponseBody
    public String setParams(@RequestBody Map<String, String> message) {
        // Checks the requested PIN and card settings in a fixed order and returns ret 400 with a
        // localized "message" at the first violation. Only when every check passes are the values
        // written to the properties.
        JSONObject retJson = new JSONObject();
        Properties appConfig = PropertiesUtil.getProperties();
        // pinLen and cardLen are parsed at once. A missing or non-numeric value throws here, and
        // nothing in this method catches it.
        int pinLen = Integer.valueOf(message.get("pinLen"));
        String pinSupportLetter = message.get("pinSupportLetter");
        String pinSupportIncrement = message.get("pinSupportIncrement");
        int cardLen = Integer.valueOf(message.get("cardLen"));
        String cardHex = message.get("cardHex");
        if (Validator.isNotNull(pinLen)) {
            // The new length may not be shorter than the longest stored PIN. For example, pinLen 6
            // is refused while a stored PIN has 8 characters.
            int maxPinLen = persPersonBiz.getMaxPinLenth();
            if (maxPinLen > pinLen) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${pers_param_maxPinLength}"));
                return retJson.toString();
            }

            // A length above DEFAULT_PIN_LENGTH (9) is refused while acc or ele reports a
            // pull-mode device. The value 9 fills both placeholders of the message.
            if (pinLen > DEFAULT_PIN_LENGTH && hasPullDev()) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "message", String.format(PageUtil.i18n("${pers_param_pinBeyondDevLength}"), DEFAULT_PIN_LENGTH, DEFAULT_PIN_LENGTH));
                return retJson.toString();
            }
        }

        if (Validator.isNotNull(pinSupportLetter)) {
            // Letters and auto-increment requested together are always refused. The current
            // pers.pinSupportIncrement only chooses the message: the letters tip when increment is
            // already on, the increment tip otherwise.
            if (Validator.isNotNull(pinSupportIncrement) && Boolean.parseBoolean(pinSupportLetter)
                    && Boolean.parseBoolean(pinSupportIncrement)) {
                if (Boolean.parseBoolean(appConfig.getProperty("pers.pinSupportIncrement"))) {
                    JSONObjectUtil.setToJson(retJson, "ret", "400");
                    JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${pers_param_changePinLettersTip}"));
                    return retJson.toString();
                } else {
                    JSONObjectUtil.setToJson(retJson, "ret", "400");
                    JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${pers_param_changePinIncrementTip}"));
                    return retJson.toString();
                }
            } else if (Boolean.parseBoolean(pinSupportLetter) && hasPullDev()) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${pers_param_noSupportPinLetter}"));
                return retJson.toString();
            } else if (!Boolean.parseBoolean(pinSupportLetter)) {
                // Switching letters off is refused while any stored PIN still contains letters.
                int personCount = persPersonDao.checkPinIsExistLetters();
                if (personCount > 0) {
                    JSONObjectUtil.setToJson(retJson, "ret", "400");
                    JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${pers_param_donotChangePin}"));
                    return retJson.toString();
                }
            }

        }

        // The card length limit is the smallest max card bit reported by the installed acc and ele
        // modules. For example, acc 32 and ele 26 give 26, so cardLen 32 is refused. If neither
        // module reports a value, any length passes.
        if (Validator.isNotNull(cardLen)) {
            //根据系统最大的卡位长度进行判断
            Integer curMaxCardLen = null;

            if (AuthOperateUtil.isExistInSystemModule("acc")) {
                Integer accMaxCardLen = (Integer) InvokeUtil.invokeObjMethod("accDeviceOptionBiz", "getMaxCardBit", null, null, true);
                if (accMaxCardLen != null) {
                    curMaxCardLen = accMaxCardLen;
                }
            }

            if (AuthOperateUtil.isExistInSystemModule("ele")) {
                Integer eleMaxCardLen = (Integer) InvokeUtil.invokeObjMethod("eleDeviceOptionBiz", "getMaxCardBit", null, null, true);
                if (eleMaxCardLen != null) {
                    if (curMaxCardLen == null || eleMaxCardLen < curMaxCardLen) {
                        curMaxCardLen = eleMaxCardLen;
                    }
                }
            }

            if (curMaxCardLen != null && cardLen > curMaxCardLen) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "message", String.format(PageUtil.i18n("${pers_param_cardBeyondDevLength}"), curMaxCardLen, curMaxCardLen));
                return retJson.toString();
            }
        }

        // Changing the card base away from the stored pers.cardHex is allowed only while the card
        // count is zero. Sending the current value skips the count.
        if (Validator.isNotNull(cardHex) && !cardHex.equals(appConfig.getProperty("pers.cardHex"))) {
            long cardNum = persCardDao.getCountCard();
            if (cardNum > 0) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "message", PageUtil.i18n("${pers_param_hexChangeWarn}"));
                return retJson.toString();
            }
        }

        // Every failed check above has already returned, so retJson holds no fields when this test
        // is reached.
        if (Validator.isNull(retJson)) {
            PropertiesUtil.setProperty("pers.pinLen", String.valueOf(pinLen));
            PropertiesUtil.setProperty("pers.pinSupportLetter", pinSupportLetter);
            PropertiesUtil.setProperty("pers.pinSupportIncrement", pinSupportIncrement);
            // pinRetain is stored exactly as sent, while cardsSupport falls back to "false" when
            // absent.
            PropertiesUtil.setProperty("pers.pinRetain", message.get("pinRetain"));

            PropertiesUtil.setProperty("pers.cardHex", cardHex);
            PropertiesUtil.setProperty("pers.cardsSupport", Validator.isNotNull(message.get("cardsSupport")) ? message.get("cardsSupport") : "false");
            // cardSupportLetter follows the base: "true" only for the hexadecimal setting, "false"
            // for any other value.
            if (PersConstUtil.CARD_HEXADECIMAL.equals(cardHex)) {
                PropertiesUtil.setProperty("pers.cardSupportLetter", "true");
            } else {
                PropertiesUtil.setProperty("pers.cardSupportLetter", "false");
            }
            PropertiesUtil.setProperty("pers.cardLen", String.valueOf(cardLen));
            JSONObjectUtil.setToJson(retJson, "ret", "OK");
        }

        return retJson.toString();
    }


    /**
     * 获取参数
     * @param message
     * @return
     */
    @RequestMapping(value = "/getParams", method = {RequestMethod.POST})
    @ResponseBody
    public String getParams(@RequestBody Map<String, String> message) {
        // Returns the current person parameters as a flat object with no "ret" wrapper. The
        // request body is not used.
        JSONObject retJson = new JSONObject();
        Properties appConfig = PropertiesUtil.getProperties();
        JSONObjectUtil.setToJson(retJson, "pinLen", appConfig.getProperty("pers.pinLen"));
        JSONObjectUtil.setToJson(retJson, "pinSupportLetter", appConfig.getProperty("pers.pinSupportLetter"));
        JSONObjectUtil.setToJson(retJson, "pinSupportIncrement", appConfig.getProperty("pers.pinSupportIncrement"));
        JSONObjectUtil.setToJson(retJson, "pinSupportDefault", appConfig.getProperty("pers.pinSupportDefault"));
        JSONObjectUtil.setToJson(retJson, "cardsSupport", appConfig.getProperty("pers.cardsSupport"));
        JSONObjectUtil.setToJson(retJson, "pinRetain", appConfig.getProperty("pers.pinRetain"));
        JSONObjectUtil.setToJson(retJson, "cardLen", appConfig.getProperty("pers.cardLen"));
        JSONObjectUtil.setToJson(retJson, "cardHex", appConfig.getProperty("pers.cardHex"));
        JSONObjectUtil.setToJson(retJson, "cardsReadMode", appConfig.getProperty("pers.cardsReadMode"));
        JSONObjectUtil.setToJson(retJson, "IDReadMode", appConfig.getProperty("pers.IDReadMode"));
        return retJson.toString();
    }


    /**
     * Renders the self-registration page and passes the SN query parameter to the view as the
     * request attribute "sn".
     */
    @RequestMapping(value = "/adreg", method = {RequestMethod.GET})
    public ModelAndView registrarPerson(HttpServletRequest request) {
        request.setAttribute("sn", request.getParameter("SN"));
        return new ModelAndView("pers/html/registrarPerson");
    }

    /**
     * Self-registration. It applies the license limit, the PIN format, name lengths and PIN
     * uniqueness against persons, pending temp persons and, when retained, leave records. It then
     * saves any photo with a face crop and either creates an employee directly or stores a temp
     * person, depending on pers.pinCheck.
     */
    @RequestMapping(value = "/loginRegistrarPersPerson", method = {RequestMethod.POST})
    @ResponseBody
    public String loginRegistrarPersPerson(@RequestBody PersTempPersonBean personBean) {
        JSONObject retJson = new JSONObject();
        // 获取已有人员数
        int personSize = this.persPersonBiz.getIdCountByPersonType((short) 0);
        // 判断是否授权
        ModuleBean moduleBean = LicenseUtil.getLicenseContext().getLicenseModule("systempers");
        // Same license rule as editPersPerson, applied to every registration because each one may
        // create a person.
        Boolean licenseResult = false;
        int count = 0;
        if (moduleBean.licenseAvaiable()) {
            count = LicenseUtil.getLicenseContext().getControlCount(Module.MODULE_SYSTEM_PERS);
            if (personSize < count) {
                licenseResult = true;
            }
        } else {
            count = LicenseUtil.getTrialControlCount("systempers");
            if (personSize < count) {
                licenseResult = true;
            }
        }
        if (!licenseResult) {
            retJson = JSONObjectUtil.setToJson(retJson, "ret", "400");
            retJson = JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_license_maxCount}"));
            return retJson.toString();
        }
        // checkPin returns null for an acceptable PIN, otherwise the message that is sent back
        // under "data".
        String checkPinResult = PersPersonUtil.checkPin(personBean.getPin());
        if (null != checkPinResult) {
            JSONObjectUtil.setToJson(retJson, "ret", "400");
            JSONObjectUtil.setToJson(retJson, "data", checkPinResult);
            return retJson.toString();
        } else if (Validator.isNotNull(personBean)) {
            // Name and last name are each limited to 50 characters. A null name passes this check.
            if ((personBean.getName() != null && personBean.getName().length() > 50) || (personBean.getLastName() != null && personBean.getLastName().length() > 50)) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_person_msg5}"));
                return retJson.toString();
            }
        }
        // A PIN already held by a person or by a pending registration is refused with the
        // pin-exists text.
        PersPerson person = persPersonBiz.getPersonByPin(personBean.getPin());
        if (Validator.isNotNull(person)) {
            JSONObjectUtil.setToJson(retJson, "ret", "400");
            JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_app_pinExist}"));
            return retJson.toString();
        }
        PersTempPerson persTempPerson = persTempPersonBiz.findUniqueBy("pin", personBean.getPin());
        if (Validator.isNotNull(persTempPerson)) {
            JSONObjectUtil.setToJson(retJson, "ret", "400");
            JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_app_pinExist}"));
            return retJson.toString();
        }
        persTempPerson = new PersTempPerson();
        String pinRetain = PropertiesUtil.getValue("pers.pinRetain");
        // With pers.pinRetain "true", PINs found in the leave records are refused as well.
        if (pinRetain.equals("true") && Validator.isNotNull(personBean.getPin())) {
            PersLeavePerson persLeavePerson = this.persLeavePersonBiz.findUniqueBy("pin", personBean.getPin());
            if ((Validator.isNotNull(persLeavePerson)) || (Validator.isNotNull(this.persPersonBiz.findBy("pin", personBean.getPin())))) {
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_app_pinExist}"));
                return retJson.toString();
            }
        }
        persTempPerson.setPin(personBean.getPin());
        persTempPerson.setName(personBean.getName());
        persTempPerson.setLastName(personBean.getLastName());
        // The device serial is stored trimmed, and only when one was sent.
        if (Validator.isNotNull(personBean.getSn())) {
            persTempPerson.setSn(personBean.getSn().trim());
        }
        String personPhoto = personBean.getPhoto();
        if (null != personPhoto) {
            // generateImg saves the photo and returns its path. The file name read back is the
            // text after the first '=' plus ".jpg", so a path ending "=abc" is read as abc.jpg.
            String photoPath = PersPersonUtil.generateImg(personPhoto, "jpg");
            //照片不为空时保存头像并进行人脸裁剪
            persTempPerson.setPhotoPath(photoPath);
            String realPhotoPath = ApplicationContextUtil.getApplication().getRealPath(File.separator + "pers" + File.separator + "photo");
            String fileName = photoPath.substring(photoPath.indexOf("=") + 1) + ".jpg";
            String inFilePathName = realPhotoPath + File.separator + fileName;
            //裁剪人脸图片，以员工PIN为文件名
            try {
                // The face crop is written to cropFace/<pin>/<pin>.jpg under the photo folder, so
                // its location depends only on the PIN.
                String userCropFacePath = realPhotoPath + File.separator + "cropFace" + File.separator + personBean.getPin() + File.separator + personBean.getPin() + ".jpg";
                int cropResult = PersPersonUtil.cropFacePicture(inFilePathName, userCropFacePath);
                // A crop result of -100 or lower rejects the photo. delHeadportrait and
                // delCropFace are called for the photo and the PIN, and the photo-requirement text
                // is returned.
                if (cropResult <= -100) {
                    PersPersonUtil.delHeadportrait(photoPath);
                    PersPersonUtil.delCropFace(personBean.getPin());
                    JSONObjectUtil.setToJson(retJson, "ret", "400");
                    JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_app_photoRequirement}"));
                    return retJson.toString();
                }
            } catch (Exception e) {
                // Any exception while cropping gets the same photo-requirement reply.
                JSONObjectUtil.setToJson(retJson, "ret", "400");
                JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${pers_app_photoRequirement}"));
                return retJson.toString();
            }
        }
        String pinCheck = PropertiesUtil.getValue("pers.pinCheck");
        // When pers.pinCheck is "false", an employee is created at once in department 1 with
        // access level 1. Any other value, including a missing property, stores a pending temp
        // person instead.
        if ("false".equals(pinCheck)) {
            Map<String, Object> paramMap = new HashMap();
            Map<String, String> map = new HashMap();
            PersDepartment dept = new PersDepartment(Integer.valueOf(1));
            PersPerson persPerson = new PersPerson();
            persPerson.setPersonType(PersConstUtil.PERSON_TYPE_EMPLOYEE);
            persPerson.setChangeTime(new Date());
            persPerson.setLastName(persTempPerson.getLastName());
            persPerson.setPhotoPath(persTempPerson.getPhotoPath());
            persPerson.setName(persTempPerson.getName());
            persPerson.setNamePell(PersPersonUtil.getPersonNameSpell(persTempPerson.getName()));
            persPerson.setPin(persTempPerson.getPin());
            persPerson.setCreateTime(new Date());
            persPerson.setCreateOperator(AuthPermUtil.getUsername());
            persPerson.setDept(dept);
            persPerson.setPersonPwd("");
            // The person password is empty, and selfPwd gets the first 8 characters of a random
            // UUID, which are always hex digits without a dash.
            persPerson.setSelfPwd(UUID.randomUUID().toString().substring(0, 8));
            persPerson.setExceptionFlag(PersConstUtil.PERSON_ISNOTEXCEPTION);
            persPerson.setIsSendMail(Boolean.valueOf(false));
            persPerson.setStatus(PersConstUtil.PERSON_NORMAL);

            // These entries are passed to editPerson as form-style parameters: level 1 is added,
            // none are removed, privilege and superAuth are 0 and no start or end time is set.
            paramMap.put("accPerson#accCombOpenPerson#id", "");
            paramMap.put("addAccLevelIds", "1");
            paramMap.put("accPersonLevel", "1");
            paramMap.put("delAccLevelIds", "");
            paramMap.put("accPerson#privilege", "0");
            paramMap.put("accPerson#endTime", "");
            paramMap.put("accPerson#startTime", "");
            paramMap.put("accPerson#superAuth", "0");

            this.persPersonBiz.editPerson(persPerson, paramMap, map);
        } else {
            // Stores the pending registration with PIN, names, optional SN and photo path. The
            // reply is the same success text as on the direct path.
            persTempPerson = this.persTempPersonBiz.merge(persTempPerson);
        }
        JSONObjectUtil.setToJson(retJson, "ret", "OK");
        JSONObjectUtil.setToJson(retJson, "data", PageUtil.i18n("${common_op_succeed}"));
        return retJson.toString();
    }

    /**
     * 是否存在拉模式设备
     * @return
     */
    private boolean hasPullDev() {
        // Asks acc first and asks ele only when acc did not report a pull device. An uninstalled
        // module is skipped, so false means no installed module reported one.
        boolean hasPullDev = false;
        if (AuthOperateUtil.isExistInSystemModule("acc") && !hasPullDev) {
            hasPullDev = (Boolean) InvokeUtil.invokeObjMethod("accDeviceBiz", "hasPullDevice", null, null, true);
        }

        if (AuthOperateUtil.isExistInSystemModule("ele") && !hasPullDev) {
            hasPullDev = (Boolean) InvokeUtil.invokeObjMethod("eleDeviceBiz", "hasPullDevice", null, null, true);
        }

        return hasPullDev;
    }
}
