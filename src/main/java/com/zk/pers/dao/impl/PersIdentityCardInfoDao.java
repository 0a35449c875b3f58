package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersIdentityCardInfoDao;
import com.zk.pers.entity.PersIdentityCardInfo;

import org.springframework.stereotype.Repository;

/**
 * 身份证Dao层
 */
@Repository
public class PersIdentityCardInfoDao extends BaseDao<PersIdentityCardInfo> implements IPersIdentityCardInfoDao{

}
