/*
 * Persistence for PersDepartment, adding department lookups by code, name and parent,
 * authorized-user department ids, sub-department and status counts, and raw name-and-id rows.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersDepartment;

import java.util.List;

public interface IPersDepartmentDao extends IBaseDao<PersDepartment> {

    List<Integer> getAuthUserDepartmentIds(Integer id);

    long getSubDeptCountByDeptId(int deptId);

    List<PersDepartment> getVisDeptByCode(String deptNo);

    public long getDeptCountsByStatus();

    public List<PersDepartment> getDeptByCode(String code);

    List<PersDepartment> getDeptListFilter();

    /**
     * Takes the same name, parent and id arguments as IPersPositionDao's matching method.
     */
    List<PersDepartment> getDeptByNameAndParentFilterId(String name, PersDepartment parentDept, Integer id);

    Integer getIdCountByCode();

    List<Object[]> getNameAndId();

}
