package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersIssueCardDao;
import com.zk.pers.entity.PersIssueCard;

import org.springframework.stereotype.Repository;

/**
 * 发卡实现
 */
@Repository
public class PersIssueCardDao extends BaseDao<PersIssueCard> implements IPersIssueCardDao{
}
