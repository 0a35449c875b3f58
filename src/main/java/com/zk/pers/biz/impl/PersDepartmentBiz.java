/*
 * Business service for departments that looks them up by code, name or id, checks and performs
 * deletion, reorders siblings, and lists and counts their persons. isMayDel reports which
 * departments in a batch are blocked by being department 1, having persons, having linked auth
 * users or having sub-departments outside the batch. delById then removes inner-invoke data,
 * person change records and the department rows, in that order. setDepartmentUp and
 * setDepartmentDown reorder a department by swapping its sortNo with one neighbour among its
 * parent's children. Several queries append the HQL filter that AuthPermUtil builds for the
 * current user.
 */
package com.zk.pers.biz.impl;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.biz.IPersPersonChangeBiz;
import com.zk.pers.dao.IPersDepartmentDao;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.innerinvoke.PersDepartmentInnerInvokeAbstract;
import com.zk.pers.util.PersConstUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersDepartmentBiz extends BaseBiz<PersDepartment, IPersDepartmentDao>
        implements IPersDepartmentBiz {

    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private PersDepartmentInnerInvokeAbstract persDepartmentInnerInvoke;
    @Autowired
    private IPersPersonChangeBiz persPersonChangeBiz;

    @Override
    public List<Integer> getAuthUserDepartmentIds(Integer userId) {
        return dao.getAuthUserDepartmentIds(userId);
    }

    @Override
    public List<PersDepartment> getPersDepartmentByName(String name) {
        return this.findBy("name", name);
    }

    @Override
    public PersDepartment getPersDepartmentByCodeOrName(String deptCode, String deptName) {
        PersDepartment persDepartment = null;

        if(StringUtils.isNotBlank(deptCode)) {
            persDepartment = this.findUniqueByProperty("code", deptCode);
        }else if(StringUtils.isNotBlank(deptName)){
            persDepartment = this.findUniqueByProperty("name", deptName);
        }
        return persDepartment;
    }

    /**
     * Returns a map with "ret" ("ok" or "500"), "msg" (one HTML line per blocked department plus a
     * closing total) and "data" (a deletable id). Checks run in a fixed order (id 1, persons, auth
     * users, sub-departments), and only the first failing check is reported for a department. One
     * failure makes the whole batch "500".
     */
    @Override
    public Map<String,String> isMayDel(String[] ids) {
        String dataObj = "";
        Map<String,String> retMap = new HashMap<String,String>();
        StringBuffer msgStrBuffer = new StringBuffer();
        boolean isMayDel = true;

        long personSize = 0;
        long subDeptSize = 0;
        long authSize = 0;
        long msgCount = 0;
        PersDepartment tempDept = null;
        for(String deptIdStr : ids){
            // Each entry must parse as an int; a non-numeric id throws NumberFormatException
            // before any result map is returned.
            int deptId = Integer.parseInt(deptIdStr);
            subDeptSize = dao.getSubDeptCountByDeptId(deptId);
            personSize = persPersonBiz.getPersPersonCountByDeptId(deptId);
            tempDept = this.dao.get(deptId);
            // Reset on every pass so that a count from the previous department does not carry over
            // into this one.
            authSize = 0;
            if (Validator.isNotNull(tempDept.getAuthUserSet()) && tempDept.getAuthUserSet().size() > 0) {
                authSize = tempDept.getAuthUserSet().size();
            }

            // Checks stop adding messages once msgCount passes 10, so at most 11 lines are
            // written. Later departments are still queried but cannot add a message or set
            // dataObj.
            if(msgCount <= 10){

                if(deptId == 1){
                    /*not del initDepartment*/
                    tempDept = this.get(deptId);
                    // The messages carry ${...} i18n keys next to the code and name. Only the
                    // count templates are resolved here through PageUtil.i18n before String.format
                    // fills in the number.
                    msgStrBuffer.append(tempDept.getCode()+"/"+tempDept.getName()+" ： "+"${pers_dept_delInitDept}<br />");
                    msgCount++;
                    isMayDel = false;
                }else if(personSize > 0){

                    msgStrBuffer.append(tempDept.getCode()+"/"+tempDept.getName()+" ： "+"${pers_dept_exit}");
                    msgStrBuffer.append(String.format(PageUtil.i18n("${pers_dept_personCount}"), personSize));
                    msgStrBuffer.append("<br />");
                    msgCount++;
                    isMayDel = false;
                }else if (authSize > 0){
                    msgStrBuffer.append(tempDept.getCode()+"/"+tempDept.getName()+" ： "+"${pers_dept_exit}");
                    msgStrBuffer.append(PageUtil.i18n("${pers_dept_auth}"));
                    msgStrBuffer.append("<br />");
                    msgCount++;
                    isMayDel = false;
                }else if(subDeptSize > 0){
                    // A department with children is still allowed when every direct child is in
                    // the same batch. For example, deleting ids 5 and 6 where 6 is the only child
                    // of 5 adds no message for 5.
                    if(!delContainSubId(deptId, ids)){
                        /*sub dept exists, and not all sub dept ids are being deleted*/
                        msgStrBuffer.append(tempDept.getCode()+"/"+tempDept.getName()+" ： "+"${pers_dept_exit}");
                        msgStrBuffer.append(String.format(PageUtil.i18n("${pers_dept_deptCount}"), subDeptSize));
                        msgStrBuffer.append("<br />");
                        msgCount++;
                        isMayDel = false;
                    }
                }else{
                    // Each deletable department overwrites dataObj, so only the last one is
                    // returned.
                    dataObj = deptId+"";
                }
            }
        }


        // Appends one summary line giving how many departments were blocked.
        if(msgCount > 0){
            msgStrBuffer.append("<p>"+String.format(PageUtil.i18n("${pers_dept_canNotDel}"), msgCount)+"</p>");
        }

        retMap.put("ret", isMayDel?"ok":"500");
        retMap.put("msg", msgStrBuffer.toString());
        retMap.put("data", dataObj.toString());
        return retMap;
    }


    /**
     * Checks whether all subordinate departments of the department are also in the ids to be deleted.
     *
     *@param deptId
     *@param ids
     */
    private boolean delContainSubId(int deptId, String[] ids) {
        // Compares only the direct children (parentDept.id equals deptId) and stops at the first
        // child whose id is not in ids. A department with no children gives true.
        boolean rs = true;
        List<Integer> idList = BaseStringUtil.toList(ids);
        List<PersDepartment> perDepartments = getChildrenDeptByParentId(deptId);
        for (PersDepartment persDepartment : perDepartments) {
            if(!idList.contains(persDepartment.getId())){
                rs = false;
                break;
            }
        }

        return rs;
    }

    /**
     * Get all subordinate departments.
     * @param deptId
     * @return
     */
    private List<PersDepartment> getChildrenDeptByParentId(int deptId) {
        return dao.findBy("parentDept.id", deptId);
    }

    /**
     * Overrides delById in BaseBiz to also delete the related person change records.
     */
    @Override
    public void delById(String[] ids) {

        // Runs in this order: the inner-invoke deletion, then the PersPersonChange rows for these
        // department ids, then all departments in one HQL statement.
        this.persDepartmentInnerInvoke.delByIds(ids);

        // A non-numeric id throws NumberFormatException here, after the inner-invoke deletion has
        // already run.
        List<Integer> idList = new ArrayList<Integer>();
        for (String id : ids) {
            idList.add(Integer.parseInt(id));
        }
        this.persPersonChangeBiz.deleteByDepartIds(idList);
        this.dao.excuteHqlByNamedParams("delete PersDepartment where id in (:idList)", new String[]{"idList"}, new Object[]{idList});
    }

    /**
     * Get all the members of the department through the department ID.
     * @param deptId
     * @return
     */
    @Override
    public String getPersonByDept(String deptId, String modulePerson) {
        // "person" maps to entity PersPerson with an empty filter. Any other module keeps its own
        // name capitalised (for example "accPerson" becomes "AccPerson") and uses filter
        // "person.", which is passed into the template's placeholders.
        String filter = "";
        if (!modulePerson.equals("person")) {
            filter = "person.";
        } else {
            modulePerson = "persPerson";
        }
        modulePerson = modulePerson.substring(0, 1).toUpperCase() + modulePerson.substring(1);
        // modulePerson is inserted into the HQL text by String.format, so only names shaped like a
        // Java identifier are accepted.
        if (!isEntityName(modulePerson)) {
            throw new IllegalArgumentException("Invalid module: " + modulePerson);
        }
        List<Integer> deptIdList = BaseStringUtil.stringToList(deptId);
        List<Integer> personList = new ArrayList<Integer>();
        String sql=SQLUtil.getHQL("pers.departmentBiz.getPersonByDept");
        String tempSql;
        // Ids are written into the query text in chunks of 1000. For example, 2500 ids run three
        // queries of 1000, 1000 and 500, and the results are concatenated.
        if(deptIdList.size()>1000){
            List<List<Integer>> valuePartition = ListUtils.partition(deptIdList, 1000);
            for(List<Integer> tempDeptIds:valuePartition){
                //to prevent the department id list from being too long, the query is split into segments.
                tempSql=String.format(sql, modulePerson, filter
                        , BaseStringUtil.join(tempDeptIds, ",")
                        , filter, filter, filter);
                personList.addAll(dao.find(tempSql));
            }
        }else{
            tempSql=String.format(sql, modulePerson, filter
                    , BaseStringUtil.join(deptIdList, ","), filter, filter, filter);
            personList = dao.find(tempSql);
        }
        // Returns the person ids found as one comma-separated string.
        return BaseStringUtil.join(personList, ",");
    }

    /**
     * True only for a non-empty name whose first character can start a Java identifier and whose
     * remaining characters can continue one.
     */
    private static boolean isEntityName(String name) {
        if (name == null || name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            if (!Character.isJavaIdentifierPart(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts the parent's child list in place by sortNo in descending order and swaps the target's
     * sortNo with the sibling just before it, which holds the next higher value. For example,
     * siblings 1, 2, 3 with the target at 2 leave the target at 3 and the former 3 at 2. Requires
     * a parent department and non-null sortNo values.
     */
    @Override
    public void setDepartmentDown(int id) {
        PersDepartment tempDepartment = this.get(id);
        List<PersDepartment> persDepartmentList = tempDepartment.getParentDept().getChildDeptList();
        Collections.sort(persDepartmentList, new Comparator<PersDepartment>() {
            public int compare(PersDepartment o1, PersDepartment o2) {
                return o2.getSortNo().compareTo(o1.getSortNo());
            }
        });
        // When the target is first in the descending order it already has the highest sortNo, and
        // nothing is changed.
        if (persDepartmentList.get(0).getId().equals(id)) {
            //already is the maximum
        } else {
            //its current sort number is not the maximum
            int i=0;
            for (PersDepartment childDept : persDepartmentList) {
                if(childDept.getId().equals(id)){
                    // i tracks the target's position in the sorted list; the target is not first,
                    // so i-1 is valid.
                    int tempLocalSortNo= persDepartmentList.get(i).getSortNo();
                    int tempPreviousSortNo= persDepartmentList.get(i-1).getSortNo();
                    PersDepartment previous = persDepartmentList.get(i-1);
                    previous.setSortNo(tempLocalSortNo);
                    this.merge(previous);
                    childDept.setSortNo(tempPreviousSortNo);
                    this.merge(childDept);
                }
                i++;
            }

        }
    }

    /**
     * Mirrors setDepartmentDown with an ascending sort, so the target swaps with the next lower
     * sortNo. For example, 1, 2, 3 with the target at 2 leave the target at 1 and the former 1 at
     * 2.
     */
    @Override
    public void setDepartmentUp(int id) {
        PersDepartment tempDepartment = this.get(id);
        List<PersDepartment> persDepartmentList = tempDepartment.getParentDept().getChildDeptList();
        Collections.sort(persDepartmentList, new Comparator<PersDepartment>() {
            public int compare(PersDepartment o1, PersDepartment o2) {
                return o1.getSortNo().compareTo(o2.getSortNo());
            }
        });
        if (persDepartmentList.get(0).getId().equals(id)) {
            //already is the minimum
        } else {
            //its current sort number is not the minimum
            int i=0;
            for (PersDepartment childDept : persDepartmentList) {
                if(childDept.getId().equals(id)){
                    int tempLocalSortNo= persDepartmentList.get(i).getSortNo();
                    int tempPreviousSortNo= persDepartmentList.get(i-1).getSortNo();
                    PersDepartment previous = persDepartmentList.get(i-1);
                    previous.setSortNo(tempLocalSortNo);
                    this.merge(previous);
                    childDept.setSortNo(tempPreviousSortNo);
                    this.merge(childDept);
                }
                i++;
            }
        }
    }

    @Override
    public List<PersDepartment> getVisDeptByCode(String visDeptCode) {
        return dao.getVisDeptByCode(visDeptCode);
    }

    @Override
    public List<PersDepartment> getDeptList() {
        // Builds the all-departments HQL and appends the current user's filter on alias e.
        StringBuffer initHqlBuffer = new StringBuffer(SQLUtil.getHQL("pers.cardAction.getAllDept"));
        initHqlBuffer.append(AuthPermUtil.getFilterHqlByUser(PersDepartment.class, "e"));

        return this.find(initHqlBuffer.toString());
    }

    @Override
    public long getDeptCountsByStatus() {
        return dao.getDeptCountsByStatus();
    }

    @Override
    public List<PersDepartment> getDeptByCode(String code) {
        return dao.getDeptByCode(code);
    }

    @Override
    public List<PersDepartment> getDeptListFilter() {
        return dao.getDeptListFilter();
    }

    @Override
    public void editDept(PersDepartment department) {
        // Both timestamps are set to now on every call, so an edited department also gets a new
        // createTime. The inner invoke is notified after the save.
        department.setCreateTime(new Timestamp(new Date().getTime()));
        department.setUpdateTime(new Date());
        this.dao.save(department);
        this.persDepartmentInnerInvoke.saveAndEditDept(department);
    }

    @Override
    public Map<Integer, Integer> getDeptPersonCountInfo() {
        // Uses an inner join, so departments without persons are absent from the map and a lookup
        // for them returns null.
        String sql="select pd.id,count(p.id) from pers_department pd,pers_person p where p.dept_id=pd.id GROUP BY pd.id";
        List<?> rsList = this.dao.findBySQL(sql);
        Map<Integer, Integer> rsMap = new HashMap<Integer,Integer>();
        Object[] objArray = null;
        for(Object object : rsList){
            objArray = (Object[])object;
            rsMap.put(Integer.valueOf(objArray[0].toString()), Integer.valueOf(objArray[1].toString()));
        }
        return rsMap;
    }

    @Override
    public Map<String, PersDepartment> getAllPersDepartmentMap() {
        List<PersDepartment> list = this.getAll();
        Map<String, PersDepartment> map = new HashMap<String, PersDepartment>();
        // Keyed by code; if two departments share a code, the one later in getAll order wins.
        for(PersDepartment persDepartment : list){
            map.put(persDepartment.getCode(), persDepartment);
        }
        return map;
    }

    @Override
    public void updateDepartment(List<PersDepartment> saveList) {
        for(PersDepartment persDepartment : saveList){
            // Each department goes through editDept, so each gets fresh timestamps and its own
            // inner-invoke call.
            editDept(persDepartment);
        }
    }

    @Override
    public PersDepartment getPersDepartmentByCode(String code) {
        return this.findUniqueByProperty("code", code);
    }

    @Override
    public void deleteDepartByCode(String code) {
        dao.excuteHql("delete PersDepartment where code=?", code);
    }

    /**
     * The department personnel statistics are returned at one time for personnel viewing.
     * @return
     */
    @Override
    public HashMap<Integer, Integer> getDeptPersonCount() {
        // The template is run through String.format with no arguments. The user filter on e.dept,
        // a status check bound to DEPT_NORMAL and grouping by department id are then appended.
        // Rows come back as maps keyed "deptId" and "personCount".
        StringBuffer personCountHQL = new StringBuffer(String.format(SQLUtil.getHQL("pers.persDepartmentBiz.getPersonCount")));
        personCountHQL.append(AuthPermUtil.getFilterHqlByUser(PersDepartment.class, " e.dept"));
        personCountHQL.append(" and e.dept.status=? group by e.dept.id");
        List<Map<String, Object>> mapCount = persPersonBiz.find(personCountHQL.toString(), PersConstUtil.DEPT_NORMAL);
        HashMap<Integer, Integer> deptPersonCount = new HashMap<Integer, Integer>();
        for (Map<String, Object> map : mapCount) {
            deptPersonCount.put(Integer.valueOf(map.get("deptId").toString()), Integer.valueOf(map.get("personCount").toString()));
        }
        return deptPersonCount;
    }

    @Override
    public List<PersDepartment> getDeptByNameAndParentFilterId(String name,
            PersDepartment parentDepartment, Integer id) {
        return dao.getDeptByNameAndParentFilterId(name, parentDepartment, id);
    }

    @Override
    public Integer getIdCountByCode() {
        return dao.getIdCountByCode();
    }

    @Override
    public Map<String, Integer> getNameAndIdMap() {
        Map<String, Integer> nameIdMap = new HashMap<String, Integer>();
        List<Object[]> nameIdList = dao.getNameAndId();
        for (Object[] nameAndId : nameIdList) {
            // Keyed by name; a duplicate name overwrites the id stored for it earlier.
            nameIdMap.put(nameAndId[0].toString(), Integer.parseInt(nameAndId[1].toString()));
        }
        return nameIdMap;
    }

    @Override
    public List<PersDepartment> getParentDept(AuthUser authUser) {
        List<PersDepartment> parentDept = new ArrayList<PersDepartment>();
        // skipWebVerification is called before getDeptList, which appends AuthPermUtil's user
        // filter.
        AuthPermUtil.skipWebVerification();
        List<PersDepartment> persDepartments = getDeptList();
        // Keeps departments that have no parent or whose parent is not in the visible list, which
        // are the top nodes of the visible tree. contains depends on how PersDepartment defines
        // equality.
        for (PersDepartment persDepartment : persDepartments) {
            if ((persDepartments.contains(persDepartment.getParentDept())
                    && persDepartment.getParentDept() != null)) {
                continue;
            }
            parentDept.add(persDepartment);
        }
        return parentDept;
    }

    @Override
    public List<PersDepartment> getDeptByPersPin(String pin) {
        // distinct returns a department once even when several joined persons match.
        String hql = "select distinct e from PersDepartment e join e.personList pl where pl.pin = ?";
        return this.find(hql, pin);
    }
}
