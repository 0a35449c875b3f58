package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersIssueCard;

/**
 * Business operations for the card issue history.
 */
public interface IPersIssueCardBiz extends IBaseBiz<PersIssueCard> {

    void savePersIssueCard(PersCard persCard, Short useState);

    /**
     * Unlike the other methods, the issue time is passed as a String, not a date.
     */
    void createIssueInfo(String pin, String cardNo, String isuseTime, String issuser, short useState);

}
