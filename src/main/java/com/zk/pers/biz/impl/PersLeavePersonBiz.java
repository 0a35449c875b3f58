/*
 * Moves a person to leave records: the person row is deleted through persPersonBiz.delRealById and
 * the leave record is then merged.
 */
package com.zk.pers.biz.impl;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersLeavePersonBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.IPersLeavePersonDao;
import com.zk.pers.entity.PersLeavePerson;
import com.zk.pers.entity.PersPerson;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersLeavePersonBiz extends BaseBiz<PersLeavePerson, IPersLeavePersonDao> implements IPersLeavePersonBiz{

    @Autowired
    private IPersPersonBiz persPersonBiz;

    @Override
    public void editLeavePerson(PersLeavePerson leavePerson, PersPerson person) {
        // The person id is passed as a string, so person must have a non-null id. The deletion
        // runs before the merge.
        this.persPersonBiz.delRealById(String.valueOf(person.getId()));
        this.merge(leavePerson);
    }


}
