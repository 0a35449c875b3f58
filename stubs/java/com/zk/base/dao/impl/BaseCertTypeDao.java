// Stand-in for the platform's certificate type DAO.
package com.zk.base.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.base.dao.IBaseCertTypeDao;
import com.zk.base.entity.BaseCertType;
import com.zk.common.dao.generic.BaseDao;

@Repository
public class BaseCertTypeDao extends BaseDao<BaseCertType> implements IBaseCertTypeDao {
}
