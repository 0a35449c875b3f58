/*
 * Persistence for PersCard, adding card-number lookups by person, pin or card state, card lists by
 * ids or persons, a tree query returning raw Object[] rows, and two counts.
 */
package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersCard;

import java.util.Collection;
import java.util.List;

public interface IPersCardDao extends IBaseDao<PersCard> {

    public List<String> getAllLogicalCardNo();// 获取非补发人员的所有卡号（根据卡状态）

    public List<?> getPersCardByCardState();

    public List<PersCard> getPersCardByIds(List<Integer> ids);

    public List<Object[]> getCardTree(Short cardState);

    public List<PersCard> getCardByPersonIdAndCardState(Short cardState, int personId);

    public List<PersCard> getAllValidCardByPersonIds(List<Integer> personIdList, Short cardState);

    public List<String> getLossCardNoByPersonIdScope(Short cardState, List<Integer> personIdScope);

    List<PersCard> getCardByPersonAndCardNo(String personId, String cardNo);

    List<?> getCardNoByPersonIdAndCardState(Integer personId, Short cardState);

    /**
     * getCountCard returns long while getCountCards returns int; callers must pick the one whose
     * type they need.
     */
    long getCountCard();

    List<String> getCardNoByPins(Collection<String> pins);

    int getCountCards();

    List<String> getsupplyCardNoByPin(String pin);

}
