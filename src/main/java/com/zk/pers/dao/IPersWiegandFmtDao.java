/*
 * Persistence for PersWiegandFmt; PersWiegandFmtBiz passes a format's Wiegand count as bit and its
 * id to these lookups.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersWiegandFmt;

import java.util.List;

public interface IPersWiegandFmtDao extends IBaseDao<PersWiegandFmt> {

    List<PersWiegandFmt> getWGFmtByCountAndIdAndDefault(int bit, int id);

    List<PersWiegandFmt> getWGFmtByCountAndId(int bit, int id);

}
