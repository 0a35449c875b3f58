/*
 * Persistence for PersCardPrintTemplate, using only the operations inherited from IBaseDao.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersCardPrintTemplate;

public interface IPersCardPrintTemplateDao extends IBaseDao<PersCardPrintTemplate> {

}
