package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersPersonChange;

import java.util.List;

/**
 * Business operations for records of person department changes.
 */
public interface IPersPersonChangeBiz extends IBaseBiz<PersPersonChange> {

    /**
     * oldDeptName keeps the name before the change, since the department may already hold the new
     * one.
     */
    void savePersPersonChange(PersDepartment department, PersPerson person,
                              String oldDeptName);

    /**
     * Deletes all change records of the given department ids.
     */
    void deleteByDepartIds(List<Integer> ids);
}
