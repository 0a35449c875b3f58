package com.zk.pers.dao.impl;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersCardPrintTemplateDao;
import com.zk.pers.entity.PersCardPrintTemplate;

import org.springframework.stereotype.Repository;

/**
 * 标识printtemplatedao
 */
@Repository
public class PersCardPrintTemplateDao extends BaseDao<PersCardPrintTemplate> implements IPersCardPrintTemplateDao{

}
