/*
 * Persistence for PersTempPerson, adding the letter-in-pin check that PersTempPersonBiz passes
 * through.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersTempPerson;

public interface IPersTempPersonDao extends IBaseDao<PersTempPerson> {
    int checkPinIsExistLetters();
}
