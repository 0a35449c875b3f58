/*
 * Application-facing person service. It validates and saves a person submitted as a bean, reports
 * person counts, fetches access levels from another module by reflection, and builds a department
 * tree as JSON. updatePerson validates first, then branches on whether the bean carries an id
 * (edit) or not (new person). It checks pin, duress password and card number against stored data,
 * fills derived fields such as department, supplementary cards and fixed privilege flags, and
 * hands the bean to persPersonBiz.editPerson. getDeptTree builds the top-level nodes itself and
 * delegates each subtree to the recursive getChildDeptTree.
 */
package com.zk.pers.app.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseImgEncodeUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Redis;
import com.zk.common.util.Validator;
import com.zk.pers.app.biz.IPersAppBiz;
import com.zk.pers.bean.PersPersonBean;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersAppBiz implements IPersAppBiz {

    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private IPersCardBiz persCardBiz;
    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;
    
    private static Logger logger = Logger.getLogger(PersAppBiz.class);

    @SuppressWarnings("deprecation")
    @Override
    public String updatePerson(PersPersonBean personBean) {
        // Every failure ends in a ZKBusinessException carrying a message; on success the method
        // returns the literal OK.
        if (Validator.isNull(personBean)) {
            throw new ZKBusinessException(PageUtil.i18n("${common_prompt_selectObj}"));
        }

        // Stays empty for new persons; for edits it collects the numbers of the remaining deputy
        // cards, comma-joined.
        String supplyCards = "";
        Integer id = personBean.getId();//id
        String pin = personBean.getPin();//人员编号
        String lastName = personBean.getLastName();//姓
        String personPwd = personBean.getPersonPwd();
        // 校验内容
        String validDataStr = PersPersonUtil.checkData(0, personBean);
        // A non-empty result from checkData is treated as a message key, translated and thrown.
        if (Validator.isNotNull(validDataStr)) {
            throw new ZKBusinessException(PageUtil.i18n(validDataStr));
        }
        String cardNo = personBean.getCardNo();
        // 当有卡片信息时才进行卡号校验
        if(Validator.isNotNull(cardNo)) {
            String validCardNo = PersPersonUtil.checkCardNo(pin, cardNo);
            if (Validator.isNotNull(validCardNo)) {
                // Unlike the other checks, the card-number message is thrown as returned, without
                // i18n translation.
                throw new ZKBusinessException(validCardNo);
            }
        }
        // A new person gets a random self-service password; an edited person keeps the stored one (below).
        personBean.setSelfPwd(UUID.randomUUID().toString().substring(0, 8));
        // The submitted photo is captured here because the edit branch may replace it in the bean
        // with an empty string.
        String photoImg = personBean.getPersonPhoto();
        if (Validator.isNotNull(id)) {
            // Deputy cards are loaded so they can be passed on as supplyCards. Editing with an
            // empty cardNo promotes the first deputy card to main. Example: deputy cards 111 and
            // 222 with no cardNo make 111 the main card and supplyCards 222; with a cardNo given,
            // supplyCards is 111,222.
            List<PersCard> persCardList = persCardBiz.findBy(new String[]{"person.id","cardType"},
                    new Object[]{id,PersConstUtil.DEPUTY_CARD});
            if (Validator.isNotNull(persCardList)) {
                if (Validator.isNull(cardNo)) {
                    PersCard supplyToMain = persCardList.get(0);
                    supplyToMain.setCardType(PersConstUtil.MAIN_CARD);
                    persCardBiz.merge(supplyToMain);
                    // Removing the promoted card keeps it out of supplyCards.
                    persCardList.remove(supplyToMain);
                }
                StringBuffer sb = new StringBuffer();
                for (PersCard pc : persCardList) {
                    sb.append(pc.getCardNo() + ",");
                }
                String sbStr = sb.toString();
                // Drops the trailing comma; the check covers the empty case where the only deputy
                // card was just promoted.
                if (Validator.isNotNull(sbStr)) {
                    supplyCards = sbStr.substring(0, sbStr.length() - 1);
                }
            }

            PersPerson persPerson = persPersonBiz.get(id);
            if (!Validator.isNotNull(persPerson)) {
                throw new ZKBusinessException(PageUtil.i18n("${pers_app_personNull}"));
            }
            // Edits keep the stored self-service password, overriding the random one set above.
            personBean.setSelfPwd(persPerson.getSelfPwd());
            if (Validator.isNotNull(persPerson.getPhotoPath())) {
                // The stored photo path is relative to the web root and uses forward slashes; any
                // ?t= suffix is cut off so the path names a real file.
                String photoPath = ApplicationContextUtil.getApplication().getRealPath("") + File.separator
                        + persPerson.getPhotoPath().replace("/", File.separator);
                if (photoPath.indexOf("?t=") != -1) {
                    photoPath = photoPath.split("\\?t=")[0];
                }
                File file = new File(photoPath);
                if (file.exists()) {
                    //对比原照片和要保存的照片是否一致，不一致则正常保存，一致则清空内容以便后续处理
                    //旧数据-原照片
                    String imgBase64Str = BaseImgEncodeUtil.encodeBase64(photoPath);
                    //新数据比对
                    if (imgBase64Str.equals(photoImg)) {
                        personBean.setPersonPhoto("");
                    } else {
                        personBean.setPersonPhoto(photoImg);
                    }
                } else {
                    personBean.setPersonPhoto(photoImg);
                }
            } else {
                personBean.setPersonPhoto(photoImg);
            }
            // The duress password must be unique among all persons. It is only checked when it
            // differs from the stored one, so resaving an unchanged password passes.
            if (Validator.isNotNull(personPwd)) {
                if (!personPwd.equals(persPerson.getPersonPwd())) {
                    List<PersPerson> persPersonList = persPersonBiz.findBy("personPwd", personPwd);
                    if (Validator.isNotNull(persPersonList)) {
                        throw new ZKBusinessException(PageUtil.i18n("${pers_person_duressPwdError}"));
                    }
                }
            }
            if (Validator.isNotNull(cardNo)) {
                Set<PersCard> persCardSet = persPerson.getPersCardSet();
                //当前人员已拥有此主卡时不做重复校验，否则校验卡号是否已被使用
                Boolean myCard = true;
                for (PersCard pc : persCardSet) {
                    if (cardNo.equals(pc.getCardNo()) && pc.getCardType().shortValue() == PersConstUtil.MAIN_CARD) {
                        myCard = false;
                        break;
                    }
                }
                if(myCard){
                    List<PersCard> usedCardList = persCardBiz.findBy("cardNo", cardNo);
                    if (Validator.isNotNull(usedCardList)) {
                        throw new ZKBusinessException(PageUtil.i18n("${pers_card_note}"));
                    }
                }
            }
        } else {
            // 新增人员
            List<PersPerson> persPersonList = persPersonBiz.findBy("pin", pin);
            // A new person's pin must not exist yet. The duress password and card number are each
            // rejected if any stored record already uses them.
            if (Validator.isNotNull(persPersonList)) {
                throw new ZKBusinessException(PageUtil.i18n("${pers_app_pinExist}"));
            }
            if (Validator.isNotNull(personPwd)) {
                List<PersPerson> personPwdList = persPersonBiz.findBy("personPwd", personPwd);
                if (Validator.isNotNull(personPwdList)) {
                    throw new ZKBusinessException(PageUtil.i18n("${pers_person_duressPwdError}"));
                }

            }
            if (Validator.isNotNull(cardNo)) {
                List<PersCard> cardList = persCardBiz.findBy("cardNo", cardNo);
                if (Validator.isNotNull(cardList)) {
                    throw new ZKBusinessException(PageUtil.i18n("${pers_card_note}"));
                }
            }
            personBean.setPersonPhoto(photoImg);
        }
        //检测密码是否是强制码
        List<String> forcePwds = persPersonBiz.getForcePwdList();
        // Runs for both new and edited persons, after the branch-specific checks.
        if (forcePwds != null) {
            if (forcePwds.contains(personPwd)) {//强制码不能设置胁迫码
                throw new ZKBusinessException(PageUtil.i18n("${pers_person_duressPwdError}"));
            }
        }
        PersDepartment persDepartment = null;
        String deptCode = personBean.getDeptCode();
        // An empty department code falls back to the department with id 1; a code that matches
        // nothing is rejected rather than defaulted.
        if (Validator.isNull(deptCode)) {
            persDepartment = persDepartmentBiz.get(1);
        } else {
            persDepartment = persDepartmentBiz.findUniqueByProperty("code", deptCode);
            if (Validator.isNull(persDepartment)) {
                throw new ZKBusinessException(PageUtil.i18n("${pers_app_deptIsNull}"));
            }
        }
        personBean.setDeptId(persDepartment.getId());
        //检测语言环境
        String installLanguage = EnvironmentUtil.getInstallLanguage();
        if (!"zh_CN".equalsIgnoreCase(installLanguage)) {
            personBean.setLastName(lastName);
        }
        try {
            // Passing the birthday string back through its setter lets any exception it raises be
            // reported as a date error before saving.
            personBean.setBirthdayStr(personBean.getBirthdayStr());
        } catch (Exception e) {
            throw new ZKBusinessException(PageUtil.i18n("${pers_app_dateError}"));
        }
        // Empty for new persons, or the comma-joined deputy card numbers for edits.
        personBean.setSupplyCards(supplyCards);
        //以下直接设置为0
        personBean.setAccPrivilege("0");
        personBean.setAccSuperAuth("0");
        personBean.setEleSuperAuth("0");

        if (Validator.isNotNull(id)) {
            // Set only on the edit path, so editPerson sees editPage only for existing persons.
            personBean.getParamMap().put("editPage", true);
        }
        // A fresh empty map, so no extended attributes are saved through this path.
        Map<String, String> attrMap = new HashMap<String, String>();
        personBean.setAttrMap(attrMap);
        persPersonBiz.editPerson(personBean);
        Properties appConfig = PropertiesUtil.getProperties();
        // After a new person is saved with pin auto-increment enabled, a numeric pin is stored in
        // Redis under PER_AUTO_PIN. A pin such as A12 is not recorded, and edits never update it.
        if (Validator.isNull(id) && "true".equals(appConfig.getProperty("pers.pinSupportIncrement"))) {
            if (NumberUtils.isNumber(personBean.getPin())) {
                Redis.getInstance().set("PER_AUTO_PIN", personBean.getPin());
            }
        }
        return "OK";
    }

    /** 
     * 获取人员表的数据量
     */
    @Override
    public JSONObject getPersonDataCount() {
        // If dataCount throws, the error is logged and an empty JSONObject is returned instead.
        JSONObject json = new JSONObject();
        try {
            json = persPersonBiz.dataCount();
        } catch (Exception e) {
            logger.error("", e);
        }
        return json;
    }

    /** 
     * 获取门禁权限组
     */
    @Override
    public JSONArray getAccLevels(String pin, JSONArray accLevelArray) {
        try {
            // Access levels come from the acc module's accAppBiz bean, called reflectively with
            // the pin. When that module is absent or the call fails, the caller's accLevelArray is
            // returned unchanged.
            if (AuthOperateUtil.isExistInSystemModule("acc")) {
                accLevelArray = (JSONArray) InvokeUtil.invokeObjMethod("accAppBiz", "getAccLevels",
                        new Class[] {String.class }, new Object[] {pin }, true);
            }
        } catch (Exception e) {
            logger.error("APP getAccLevels Fail:", e);
        }
        return accLevelArray;
    }

    /**
     * 获取部门树
     */
    @Override
    public JSONArray getDeptTree(AuthUser authUser) {
        JSONArray departmentArray = new JSONArray();
        // 根据用户信息，获取顶层的用户组信息
        List<PersDepartment> allParentDept = persDepartmentBiz.getParentDept(authUser);
        for (PersDepartment parentDept : allParentDept) {
            JSONObject parentObj = new JSONObject();
            JSONArray retJsonChild = new JSONArray();
            JSONObjectUtil.setToJson(parentObj, "id", parentDept.getId());
            JSONObjectUtil.setToJson(parentObj, "text", parentDept.getName());
            JSONObjectUtil.setToJson(parentObj, "code", parentDept.getCode());
            if (allParentDept.get(0) == parentDept) {
                JSONObjectUtil.setToJson(parentObj, "selected", "true");
            } else {
                JSONObjectUtil.setToJson(parentObj, "selected", "false");
            }
            // 递归获取各级子节点信息
            retJsonChild = getChildDeptTree(parentDept, authUser);
            JSONObjectUtil.setToJson(parentObj, "children", retJsonChild);
            departmentArray.put(parentObj);
        }
        return departmentArray;
    }

    /**
     * Builds the children array of one department, depth first. A child is kept when it appears in
     * getDeptList or the user is a superuser; a child left out also hides its whole subtree. Nodes
     * without children get no children key, unlike top-level nodes, which always carry one.
     */
    private JSONArray getChildDeptTree(PersDepartment persDepartment, AuthUser authUser) {
        JSONArray retJsonChild = new JSONArray();
        JSONArray result = new JSONArray();
        List<PersDepartment> childDepartmentList = persDepartment.getChildDeptList();
        // 跳过数据权限的验证
        AuthPermUtil.skipWebVerification();
        // Fetched once per call, so each recursion level reloads the full list.
        List<PersDepartment> persDepartments = persDepartmentBiz.getDeptList();
        for (PersDepartment childDept : childDepartmentList) {
            if (persDepartments.contains(childDept) || authUser.getIsSuperuser()) {
                JSONObject childObj = new JSONObject();
                JSONObjectUtil.setToJson(childObj, "id", childDept.getId());
                JSONObjectUtil.setToJson(childObj, "text", childDept.getName());
                JSONObjectUtil.setToJson(childObj, "code", childDept.getCode());
                List<PersDepartment> childs = childDept.getChildDeptList();
                if (childs.size() > 0) {
                    retJsonChild = getChildDeptTree(childDept, authUser);
                    JSONObjectUtil.setToJson(childObj, "children", retJsonChild);
                }
                result.put(childObj);
            }

        }
        return result;
    }
}
