/*
 * Declares editing a PersLeavePerson record together with the PersPerson passed alongside it.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;

public interface IPersLeavePersonBiz extends IBaseBiz<PersLeavePerson> {
    public void editLeavePerson(PersLeavePerson leavePerson, PersPerson person);
}
