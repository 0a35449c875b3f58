// Stand-in for the platform's mail log DAO.
package com.zk.base.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.base.dao.IBaseMailDao;
import com.zk.base.entity.BaseMail;
import com.zk.common.dao.generic.BaseDao;

@Repository
public class BaseMailDao extends BaseDao<BaseMail> implements IBaseMailDao {
}
