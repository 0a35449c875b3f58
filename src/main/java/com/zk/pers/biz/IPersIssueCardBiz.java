/*
 * Declares how card issue records are written: either from a PersCard with a boxed card state, or
 * from raw person and card fields.
 */
package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersIssueCard;

public interface IPersIssueCardBiz extends IBaseBiz<PersIssueCard> {

    void savePersIssueCard(PersCard persCard, Short cardState);

    void createIssueInfo(String pin, String name, String lastName, String cardNo, short operationType);

}
