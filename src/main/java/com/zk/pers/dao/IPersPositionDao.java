/*
 * Persistence for PersPosition; PersPositionBiz uses the two counts here to decide whether
 * isMayDel allows a deletion.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersPosition;

import java.util.List;

public interface IPersPositionDao extends IBaseDao<PersPosition> {

    long getSubPositionCountByPositionId(int positionId);

    long getPersPersonCountByPositionId(int positionId);

    List<PersPosition> getPositionByNameAndParentFilterId(String name, PersPosition parentPosition, Integer id);

}
