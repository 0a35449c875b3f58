/*
 * Declares the service contract for PersDepartment records on top of IBaseBiz. It covers lookups
 * by name, code or parent, moving a department up or down, deletion with a prior check, and person
 * counts per department. isMayDel takes the same id array as delById and returns a String map, so
 * callers can check ids before they delete them. The person counts come back as a Map in one
 * method and as a HashMap in another, both keyed by Integer.
 */
package com.zk.pers.biz;

import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersDepartment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IPersDepartmentBiz extends IBaseBiz<PersDepartment> {

    List<Integer> getAuthUserDepartmentIds(Integer userId);

    public List<PersDepartment> getPersDepartmentByName(String deptName);

    public PersDepartment getPersDepartmentByCodeOrName(String deptCode, String deptName);

    public void delById(String[] ids);

    public Map<String, String> isMayDel(String[] ids);

    public String getPersonByDept(String deptId, String modulePerson);

    /**
     * setDepartmentDown and setDepartmentUp take a primitive int id, while most other lookups here
     * take boxed Integer or String ids.
     */
    public void setDepartmentDown(int id);

    public void setDepartmentUp(int id);

    public List<PersDepartment> getVisDeptByCode(String deptCode);

    public List<PersDepartment> getDeptList();

    public long getDeptCountsByStatus();

    public List<PersDepartment> getDeptByCode(String deptCode);

    public List<PersDepartment> getDeptListFilter();

    public void editDept(PersDepartment dept);

    Map<Integer, Integer> getDeptPersonCountInfo();

    Map<String, PersDepartment> getAllPersDepartmentMap();

    public void updateDepartment(List<PersDepartment> saveList);

    PersDepartment getPersDepartmentByCode(String code);

    public void deleteDepartByCode(String code);

    /**
     * id is boxed and may be null.
     */
    public List<PersDepartment> getDeptByNameAndParentFilterId(String name, PersDepartment parentDept, Integer id);

    public HashMap<Integer, Integer> getDeptPersonCount();

    public Integer getIdCountByCode();

    public Map<String, Integer> getNameAndIdMap();

    public List<PersDepartment> getParentDept(AuthUser userInSession);

    List<PersDepartment> getDeptByPersPin(String pin);
}
