/*
 * Persistence for PersLeavePerson, adding copyAttributeValue, which takes a record id.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersLeavePerson;

public interface IPersLeavePersonDao extends IBaseDao<PersLeavePerson> {
    void copyAttributeValue(int id);
}
