package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Business operations for person cards, covering issue, loss, revert, main and supplementary
 * cards.
 */
public interface IPersCardBiz extends IBaseBiz<PersCard> {
    public void deleteOldValidCard(String pin);

    public List<PersCard> getPersCardByPersonId(Integer personId);

    /**
     * With isWriteCard set, a second issue record tells that the card was written; failures
     * surface as checked exceptions.
     */
    public void lossCard(PersCard persCard, short cardState, boolean isWriteCard) throws Exception;

    public void revertCard(PersCard persCard, short cardState, boolean isWriteCard) throws Exception;

    public PersCard getValidCardByPersonId(int personId);

    public boolean editCard(int personId, PersCard persCard);

    /**
     * Pins and card numbers are passed as one string each, so the caller must format them in the
     * form the implementation parses.
     */
    public boolean batchIssueCard(String batchPersonPin, String batchPersonCard);

    /**
     * Card ids are passed as one string, in the same form batchIssueCard expects for pins.
     */
    public boolean batchCardLoss(String ids, short cardState, boolean isWriteCard) throws Exception;

    public boolean batchCardRevert(String ids, short cardState, boolean isWriteCard) throws Exception;

    /**
     * Declared to throw a checked exception, so callers must handle a failure to save.
     */
    public Map<String, String> saveAndgetMakingCardInfo(String id) throws Exception;

    public void persIssueCardWrite(String logicalCardNo, short cardState);

    /*
     * 获得所有逻辑卡号
     */
    public List<String> getAllLogicalCardNo();

    public List<PersCard> getAllValidCardByPersonIds(String personIds);

    public List<String> getLossCardByPersonIdScope(short cardState,
                                                   String personIds);

    public String getPersCardByStatusAndNo(String cardNo);

    List<?> getPersCardByCardState();

    void createNewCard(PersPerson person, PersCard card);


    /**
     * cardIds is a single string that holds several ids.
     */
    List<PersCard> getPersCardByIds(String cardIds);

    List<Object[]> getCardTree(Short cardStatus);

    public List<PersCard> getCardByPersonAndCardNo(String personId, String cardNo);

    public List<?> getCardNoByPersonIdAndCardState(Integer personId, Short cardState);

    //保存卡信息
    PersCard savePersCard(PersPerson person, String cardNo, short cardState, short cardType, short withSiteCode);

    boolean checkIsExistCard();

    List<PersCard> getCardsByPins(Collection<String> pins);

    String generateLogicalCardNo();

    /**
     * 修改人员 和卡之间的关联关系
     *
     * @param person
     * @param cardNo
     * @param supplyCards
     * @Title: updatePersonCardInfo
     * @return: void
     */
    void updatePersonCardInfo(PersPerson person, String cardNo, String supplyCards);

    List<String> getCardNoByPins(Collection<String> pins);

    boolean checkLogicalCardIsExists(String logicalCardNo);

    /**
     * persCardMap groups the cards to import by pin, and each set holds distinct cards.
     */
    void importCardInfo(PersPerson persPerson, Map<String, Set<PersCard>> persCardMap, String mainCard, String supplyCards);

    /**
     * Checks whether the card number already belongs to a person other than the given pin.
     */
    boolean checkCardNoNotPinIsExist(String cardNo, String pin);

    List<PersCard> getCardListByPin(String pin);

    boolean checkIsExistCards();

    void checkDevNoSupportMultiCard();

    /**
     * Checks the given card bit length against the devices' maximum.
     */
    void checkMaxCardBit(Integer cardLen);

    void checkCardBit(String cardNo);

    boolean hasMainCardNo(String pin);


    List<String> getsupplyCardNoByPin(String pin);

    PersCard getMainCardByPin(String pin);

    /**
     * 删除某个人员的  主卡 或者 附属卡
     *
     * @param cardNo
     * @param pin
     * @Title: delMainCardOrSupplyCard
     * @return: void
     */
    void delMainCardOrSupplyCard(String cardNo, String pin);

}
