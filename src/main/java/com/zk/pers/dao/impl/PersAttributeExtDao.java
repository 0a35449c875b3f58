package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersAttributeExtDao;
import com.zk.pers.entity.PersAttributeExt;

import org.springframework.stereotype.Repository;

/**
 * 人员属性扩展dao层
 */
@Repository
public class PersAttributeExtDao extends BaseDao<PersAttributeExt> implements IPersAttributeExtDao{

}
