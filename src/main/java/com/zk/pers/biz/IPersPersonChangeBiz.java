/*
 * Declares two operations: writing a person change record from a department, a person and a
 * reason, and deleting records by a List of department ids.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.entity.PersPersonChange;

import java.util.List;

public interface IPersPersonChangeBiz extends IBaseBiz<PersPersonChange> {

    void savePersPersonChange(PersDepartment dept, PersPerson person,
                              String changeReason);

    void deleteByDepartIds(List<Integer> idList);
}
