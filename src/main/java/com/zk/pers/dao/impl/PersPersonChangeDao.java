package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersPersonChangeDao;
import com.zk.pers.entity.PersPersonChange;

import org.springframework.stereotype.Repository;

/**
 * record the updates for Person
 */
@Repository
public class PersPersonChangeDao extends BaseDao<PersPersonChange> implements IPersPersonChangeDao{

}
