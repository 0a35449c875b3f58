/*
 * Writes card issue history records, either built from a PersCard and its person or from separate
 * values. Both methods stamp changeTime with the current time and store the current username as
 * operator.
 */
package com.zk.pers.biz.impl;

import com.zk.auth.util.AuthPermUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.dao.IPersIssueCardDao;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersIssueCard;

import java.sql.Timestamp;
import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class PersIssueCardBiz extends BaseBiz<PersIssueCard, IPersIssueCardDao>
        implements IPersIssueCardBiz {

    @Override
    public void savePersIssueCard(PersCard persCard, Short cardState) {

        PersIssueCard persIssueCard = new PersIssueCard();
        persIssueCard.setChangeTime(new Timestamp(new Date().getTime()));
        persIssueCard.setCardState(cardState);
        persIssueCard.setCardNo(persCard.getCardNo());
        // The issue time is copied from the card. The person must be set on the card, because pin
        // and names are read from it.
        persIssueCard.setIssueTime(persCard.getIssueTime());
        persIssueCard.setPin(persCard.getPerson().getPin());
        persIssueCard.setName(persCard.getPerson().getName());
        persIssueCard.setLastName(persCard.getPerson().getLastName());
        persIssueCard.setOperator(AuthPermUtil.getUsername());
        this.save(persIssueCard);
    }

    @Override
    public void createIssueInfo(String pin, String name, String lastName, String cardNo,
            short operationType) {

        PersIssueCard persIssueCard = new PersIssueCard();
        persIssueCard.setChangeTime(new Timestamp(new Date().getTime()));
        // operationType is stored as the card state, and the issue time is set to now rather than
        // taken from a card.
        persIssueCard.setCardState(operationType);
        persIssueCard.setOperator(AuthPermUtil.getUsername());
        persIssueCard.setPin(pin);
        persIssueCard.setName(name);
        persIssueCard.setLastName(lastName);
        persIssueCard.setCardNo(cardNo);
        persIssueCard.setIssueTime(new Timestamp(new Date().getTime()));
        // Saves through the dao directly, while savePersIssueCard goes through this.save.
        this.dao.save(persIssueCard);

    }
}
