/*
 * Handles departed-person records. The listing is limited to the caller's departments unless the
 * caller is a superuser. The edit form is pre-filled from the active person with the same id.
 * Saving records a departure for each selected person, adding attendance data when the "att"
 * module exists. The reinstatement form rebuilds a new person from a leave record, along with a
 * grid of custom attributes. The persLeavePerson field is bound from the request and shared by
 * getAll, getById, edit and reinstated. All leave-type lookups read the "leaveType" dictionary and
 * localize its labels, output as XML options, a single name or a JSON array.
 */
package com.zk.pers.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersAttributeBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersAttribute;
import com.zk.pers.entity.PersCertificate;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope(value = "prototype")
public class PersLeavePersonAction extends ExportCrudAction<PersLeavePerson, IPersLeavePersonBiz> {

    private static Logger logger = Logger.getLogger(PersLeavePersonAction.class);

    @Autowired
    private IPersPersonBiz personBiz;

    @Autowired
    private IPersAttributeBiz persAttributeBiz;

    @Autowired
    private IPersLeavePersonBiz persLeavePersonBiz;

    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;

    /**
     * One shared dictionary instance, read by every leave-type method under the nick name
     * "leaveType".
     */
    private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();


    /**
     * Starts empty and is filled by request binding; getAll uses it as the listing entity, and
     * edit writes each selected person's data into this same object before each editLeavePerson
     * call.
     */
    private PersLeavePerson persLeavePerson = new PersLeavePerson();

    private PersPerson persPerson = new PersPerson();
    @Override
    public String getAll() {
        // Points the inherited entity at the form-bound leave person before delegating, so the
        // listing works with whatever the request bound into it.
        entity = persLeavePerson;
        AuthUser authUser = AuthPermUtil.getCurrentUser();
        List<Integer> deptIds = null;
        // Superusers get no restriction. Other users get an HQL condition on the department id,
        // for example ids [3, 7] become " and e.deptId in(3,7)". When Validator.isNotNull rejects
        // the id list, no condition is appended.
        if (!authUser.getIsSuperuser()) {
            deptIds=persDepartmentBiz.getAuthUserDepartmentIds(authUser.getId());
            if(Validator.isNotNull(deptIds)){
                pager.putConnectHql(" and e.deptId in("+BaseStringUtil.join(deptIds, ",")+")");
            }
        }
        return super.getAll();
    }

    /**
     * 根据ID查询在职人员 编辑离职人员
     */
    @Override
    public String getById() {
        try {
            // The same id is used as the key of the active person and of the leave record, so both
            // lookups below share one id value.
            String id = request.getParameter("id");
            request.setAttribute("ids", id);

            PersPerson person = null;
            if (Validator.isNotNull(id)) {
                person = personBiz.get(Integer.valueOf(id));
                persLeavePerson = biz.get(Integer.valueOf(id));
                // With no stored leave record yet, an empty one is created so the edit page still
                // has an object to show.
                if (Validator.isNull(persLeavePerson)) {
                    persLeavePerson = new PersLeavePerson();
                }
                // Name, pin and department always come from the active person and overwrite the
                // stored values; the hire date is copied only when the person has one, otherwise
                // the stored value stays.
                if (Validator.isNotNull(person)) {
                    persLeavePerson.setId(Integer.valueOf(id));
                    persLeavePerson.setName(person.getName());
                    persLeavePerson.setLastName(person.getLastName());
                    persLeavePerson.setPin(person.getPin());
                    // Reads the department without a null check, so a person without a department
                    // throws here and ends in the catch below.
                    persLeavePerson.setDeptName(person.getDept().getName());
                    persLeavePerson.setDeptId(person.getDept().getId());
                    persLeavePerson.setDeptCode(person.getDept().getCode());
                    if (Validator.isNotNull(person.getHireDate())) {
                        persLeavePerson.setHireDate(person.getHireDate());
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a non-numeric id, is only logged; the edit page still opens
            // with whatever persLeavePerson holds at that point.
            logger.error("Exception", e);
        }
        request.setAttribute("tempPersLeavePerson", persLeavePerson);
        request.setAttribute("editPage", true);
        return "editLeavePage";

    }

    /**
     * 保存离职人员
     *
     * @return
     */
    public String edit() {
        // The raw entityId value is handed unchanged to findByIds, which may resolve several
        // persons at once.
        String ids = request.getParameter("entityId");
        if (Validator.isNotNull(ids)) {
            List<PersPerson> persPersons = personBiz.findByIds(ids);
            if (Validator.isNotNull(persPersons)) {
                // Each found person gets its own editLeavePerson call, while the leave fields
                // bound from the request are shared by all of them.
                for (PersPerson person : persPersons) {
                    persLeavePerson.setId(person.getId());
                    persLeavePerson.setName(person.getName());
                    persLeavePerson.setPin(person.getPin());
                    persLeavePerson.setDeptName(person.getDept().getName());
                    persLeavePerson.setDeptId(person.getDept().getId());
                    persLeavePerson.setHireDate(person.getHireDate());
                    persLeavePerson.setLastName(person.getLastName());
                    persLeavePerson.setDeptCode(person.getDept().getCode());

                    // 当前模块是否启用了考勤
                    Map<String, Object> attPersonMap = null;
                    // Attendance data is read only when the "att" module is installed. Both fields
                    // are cleared first, so a person without an attendance record does not carry
                    // over the previous iteration's values. The lookup is a reflective call to
                    // getAttPersonBypropertyName(String, Integer) on the "attPersonBiz" bean, with
                    // ("id", personId).
                    if (AuthOperateUtil.isExistInSystemModule("att")) {
                        persLeavePerson.setAttGroupId(null);
                        persLeavePerson.setIsAttendance(null);
                        // 调用考勤模块方法
                        attPersonMap = (Map<String, Object>) InvokeUtil
                                .invokeObjMethod(
                                        "attPersonBiz",
                                        "getAttPersonBypropertyName",
                                        new Class[]{String.class, Integer.class},
                                        new Object[]{"id", person.getId()},
                                        true);
                        if (Validator.isNotNull(attPersonMap)) {
                            if (Validator.isNotNull(attPersonMap.get("attGroupId"))) {
                                // The group id is parsed from its string form, for example a value
                                // of 5 becomes "5" and then Integer 5.
                                persLeavePerson.setAttGroupId(Integer.valueOf(attPersonMap.get("attGroupId").toString()));
                            }
                            // Boolean.valueOf yields true only for the text "true", ignoring case;
                            // the map must hold an isAttendance entry, since a null value fails at
                            // toString.
                            persLeavePerson.setIsAttendance(Boolean.valueOf(attPersonMap.get("isAttendance").toString()));
                        }
                    }
                    biz.editLeavePerson(persLeavePerson, person);
                }

            } else {
                // When no person matches the ids, the bound leave person is merged as is.
                biz.merge(persLeavePerson);
            }
        }
        // Writes the inherited result code and message straight to the response; returning null
        // means no view is rendered.
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * 根据勾选的id删除
     *
     * @return
     */
    public String del() {
        // idsArr is the inherited, request-bound array of checked ids.
        biz.deleteByIds(idsArr);
        writerRetResult(retStr, msgStr);
        return null;
    }

    
    /**
     * 恢复离职人员
     *
     * @return
     */
    public String reinstated() {
        // Read before the try, because the view chosen at the end depends on it even when no
        // record is found.
        String installLanguage = EnvironmentUtil.getInstallLanguage();
        try {
            String id = request.getParameter("id");
            if(Validator.isNotNull(id)){
                // If no leave record exists for the id, none of the form attributes are set, but
                // the edit view is still returned.
                persLeavePerson = persLeavePersonBiz.get(Integer.valueOf(id));
                if(Validator.isNotNull(persLeavePerson)){
                    // Builds a new, unsaved person from the leave record with normal status; the
                    // pin is passed to the page separately as persPersonPin.
                    PersPerson person = new PersPerson();
                    PersDepartment dept = persDepartmentBiz.get(persLeavePerson.getDeptId());
                    person.setDept(dept);
                    person.setName(persLeavePerson.getName());
                    person.setLastName(persLeavePerson.getLastName());
                    person.setStatus(PersConstUtil.PERSON_NORMAL);
                    person.setSelfPwd("123456");

                    StringBuffer deptCallData = new StringBuffer();
                    // Each department entry is "id^name^parentId", followed by a comma. For
                    // example, department 4 "Sales" with parent 1 gives "4^Sales^1,", and a
                    // department without a parent gives "4^Sales^,". A null department from the
                    // lookup throws here into the catch.
                    if (null == person.getDept().getId()) {
                        deptCallData.append(person.getDept().getId() + "^" + person.getDept().getName() + "^" + "-999"
                                + ",");
                    } else {
                        deptCallData.append(person.getDept().getId() + "^"
                                + person.getDept().getName()
                                + "^"
                                + (person.getDept().getParentDept() != null ? person
                                .getDept().getParentDept().getId() : "")
                                + ",");
                    }

                    // Drops the trailing comma, so "4^Sales^1," is sent as "4^Sales^1".
                    request.setAttribute("deptCallData",
                            "".equals(deptCallData.toString()) ? "" : deptCallData.substring(0,
                                    deptCallData.length() - 1));
                    request.setAttribute("persPersonPin", persLeavePerson.getPin());
                    request.setAttribute("editPage", true);

                    // Guarantees at least one certificate entry so the form has a certificate row
                    // to show.
                    if (person.getCertificateList().isEmpty()) {
                        person.getCertificateList().add(new PersCertificate());
                    }

                    // The loop below turns every attribute's position into a table layout. rows
                    // collects the distinct row numbers, tds maps each row to its sorted column
                    // list, and attrs is keyed by the row and column concatenated as text, for
                    // example row 1, column 2 gives "12".
                    List<PersAttribute> attributes = persAttributeBiz.getAll();


                    List<Integer> rows = new ArrayList<Integer>();

                    Map<String, String> valueMap = new HashMap<String, String>();

                    Map<Integer, List<Integer>> maxTds = new HashMap<Integer, List<Integer>>();

                    Map<String, PersAttribute> attrs = new HashMap<String, PersAttribute>();

                    Map<String, String> attrMap = person.getAttrMap();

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

                        // Values are looked up as "attrValue" plus the attribute's field index.
                        // Text controls keep the raw value; other controls store what
                        // PersPersonUtil.getValueIndex derives from the attribute's option list.
                        // Blank values are skipped.
                        String value = attrMap.get("attrValue" + attribute.getFiledIndex());

                        if (StringUtils.isNotBlank(value)) {
                            if ("text".equals(attribute.getControlType())) {
                                valueMap.put(attribute.getAttrName(), value);
                            } else {
                                valueMap.put(attribute.getAttrName(), PersPersonUtil.getValueIndex(attribute.getAttrValue(), value));
                            }
                        }
                    }

                    // Sorted ascending so the page renders grid rows from top to bottom.
                    Collections.sort(rows);

                    if (person.getCertificateList().isEmpty()) {
                        person.getCertificateList().add(new PersCertificate());
                    }


                    request.setAttribute("attrs", attrs);
                    request.setAttribute("tds", maxTds);
                    request.setAttribute("trs", rows);
                    person.setAttributes(attributes);
                    request.setAttribute("map1", valueMap);
                    request.setAttribute("leavePersonId", id);
                    request.setAttribute("tempPerson", person);
                    request.setAttribute("formId","person");
                }
            }
        } catch (Exception e) {
            // On any failure the "400" result is written directly and null is returned, so no view
            // is rendered.
            retStr = "400";
            logger.error("person reinstated error", e);
            writerRetResult(retStr, msgStr);
            return null;
        }
        // Only the exact "zh_CN" install language selects the Chinese-specific edit view.
        if (installLanguage.equals("zh_CN")) {
            return "editPageZH";
        }
        return "editPage";
    }

    /**
     * 以XML下拉选项输出所有离职类型
     */
    public void getAllLeaveType() {
        // Builds an XML document of the form <complete><option
        // value="key">label</option>…</complete>, with one option per dictionary entry in map
        // iteration order.
        response.setContentType("text/xml;charset=utf-8");
        response.setHeader("Cache-Control", "no-cache");
        StringBuffer result = new StringBuffer();

        result.append("<complete>");
        Map<String, String> dictionaryMap = dictionary.getMapByNickName("leaveType");
        for (String key : dictionaryMap.keySet()) {
            result.append("<option value=\"" + key + "\">" + PageUtil.i18n(dictionaryMap.get(key)) + "</option>");
        }

        result.append("</complete>");
        getPrintWriter().write(result.toString());
    }

    /**
     * 输出离职类型的国际化名称
     *
     * @return
     */
    public String getLeaveType() {
        // The request's leaveType is a dictionary key, and the localized label for that key is
        // written as plain text.
        String nationalKey = request.getParameter("leaveType");
        String national = null;
        Map<String, String> dictionaryMap = dictionary.getMapByNickName("leaveType");
        national = PageUtil.i18n(dictionaryMap.get(nationalKey));
        printWriter(national);
        return null;
    }

    /**
     * 输出离职类型树形Json
     */
    public void getPersLeaveTypeTreeJson() {
        try {
            // 输出树形Json字符
            getPrintWriter().write(createPersLeaveTypeTree());
        } catch (Exception e) {
            // Any failure while building or writing the tree is reported as the text "false".
            printWriter("false");
        }
    }

    /**
     * 生成离职类型的Json数组
     *
     * @return
     */
    public String createPersLeaveTypeTree() {

        // Each dictionary entry becomes a two-element array of key and localized label, so two
        // entries give [[k1,label1],[k2,label2]].
        JSONArray dataArray = new JSONArray();
        JSONArray rowArray = null;

        Map<String, String> dictionaryMap = dictionary.getMapByNickName("leaveType");
        for (String key : dictionaryMap.keySet()) {
            rowArray = new JSONArray();
            rowArray.put(key);
            rowArray.put(PageUtil.i18n(dictionaryMap.get(key)));
            dataArray.put(rowArray);
        }

        return dataArray.toString();
    }

    /**
     * Matches the value's string form against each dictionary key, so an Integer 2 matches key
     * "2". It returns null when no key matches, and value must not be null.
     */
    public String convertLeaveType(Object value,
                                   HttpServletRequest request) {
        Map<String, String> dictionaryMap = dictionary.getMapByNickName("leaveType");
        String leaveType = null;
        for (String key : dictionaryMap.keySet()) {
            if (key.equals(value.toString())) {
                leaveType = PageUtil.i18n(dictionaryMap.get(key));
            }
        }
        return leaveType;
    }

    public IPersPersonBiz getPersonBiz() {
        return personBiz;
    }

    public void setPersonBiz(IPersPersonBiz personBiz) {
        this.personBiz = personBiz;
    }

    public IPersAttributeBiz getPersAttributeBiz() {
        return persAttributeBiz;
    }

    public void setPersAttributeBiz(IPersAttributeBiz persAttributeBiz) {
        this.persAttributeBiz = persAttributeBiz;
    }

    public PersLeavePerson getPersLeavePerson() {
        return persLeavePerson;
    }

    public void setPersLeavePerson(PersLeavePerson persLeavePerson) {
        this.persLeavePerson = persLeavePerson;
    }

    public IPersLeavePersonBiz getPersLeavePersonBiz() {
        return persLeavePersonBiz;
    }

    public void setPersLeavePersonBiz(IPersLeavePersonBiz persLeavePersonBiz) {
        this.persLeavePersonBiz = persLeavePersonBiz;
    }

    public PersPerson getPersPerson() {
        return persPerson;
    }

    public void setPersPerson(PersPerson persPerson) {
        this.persPerson = persPerson;
    }
}
