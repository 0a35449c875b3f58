/*
 * Persistence for PersAttribute, adding an id lookup by attribute name.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersAttribute;

import java.util.List;

public interface IPersAttributeDao extends IBaseDao<PersAttribute> {

    List<Integer> getIdByAttrName(String attrName);

}
