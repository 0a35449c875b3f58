// Stand-in for the platform's mail log DAO contract.
package com.zk.base.dao;

import com.zk.base.entity.BaseMail;
import com.zk.common.dao.generic.IBaseDao;

public interface IBaseMailDao extends IBaseDao<BaseMail> {
}
