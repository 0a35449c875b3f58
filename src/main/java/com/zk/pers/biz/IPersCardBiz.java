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
    public void deleteOldValidCard(String oldCardStatus);

    public List<PersCard> getPersCardByPersonId(Integer pin);

    /**
     * With isCancelLossCard set, the call reverses a loss instead of reporting one; failures
     * surface as checked exceptions.
     */
    public void lossCard(PersCard oldCard, short operationType, boolean isCancelLossCard) throws Exception;

    public void revertCard(PersCard newCard, short operationType, boolean isCancelLossCard) throws Exception;

    public PersCard getValidCardByPersonId(int personId);

    public boolean editCard(int oldCardIssue, PersCard card);

    /**
     * Pins are passed as one string, so the caller must format them in the form the implementation
     * parses.
     */
    public boolean batchIssueCard(String deviceSn, String pins);

    /**
     * Card numbers are passed as one string, in the same form batchIssueCard expects for pins.
     */
    public boolean batchCardLoss(String cardNos, short operationType, boolean isCancelLossCard) throws Exception;

    public boolean batchCardRevert(String cardNos, short operationType, boolean isCancelLossCard) throws Exception;

    /**
     * Declared to throw a checked exception, so callers must handle a failure to save.
     */
    public Map<String, String> saveAndgetMakingCardInfo(String cardNo) throws Exception;

    public void persIssueCardWrite(String CardIssueInfo, short operationType);

    /*
     * 获得所有逻辑卡号
     */
    public List<String> getAllLogicalCardNo();

    public List<PersCard> getAllValidCardByPersonIds(String pin);

    public List<String> getLossCardByPersonIdScope(short cardState,
                                                   String cardNo);

    public String getPersCardByStatusAndNo(String cardStatus);

    List<?> getPersCardByCardState();

    void createNewCard(PersPerson person, PersCard card);


    /**
     * tokenIds is a single string that holds several ids.
     */
    List<PersCard> getPersCardByIds(String tokenIds);

    List<Object[]> getCardTree(Short cardStatus);

    public List<PersCard> getCardByPersonAndCardNo(String isuseCardNo, String personId);

    public List<?> getCardNoByPersonIdAndCardState(Integer personId, Short cardState);

    //保存卡信息
    PersCard savePersCard(PersPerson person, String cardNo, short cardType, short operateType, short cardStatus);

    boolean checkIsExistCard();

    List<PersCard> getCardsByPins(Collection<String> pins);

    String generateLogicalCardNo();

    /**
     * 修改人员 和卡之间的关联关系
     *
     * @param person
     * @param oldPin
     * @param newPin
     * @Title: updatePersonCardInfo
     * @return: void
     */
    void updatePersonCardInfo(PersPerson person, String oldPin, String newPin);

    List<String> getCardNoByPins(Collection<String> pins);

    boolean checkLogicalCardIsExists(String originalCardNo);

    /**
     * personCardMap groups the cards to import by key, and each set holds distinct cards.
     */
    void importCardInfo(PersPerson person, Map<String, Set<PersCard>> personCardMap, String pin, String userId);

    /**
     * Checks whether the card number already belongs to a person other than the given pin.
     */
    boolean checkCardNoNotPinIsExist(String originalCardNo, String pin);

    List<PersCard> getCardListByPin(String pin);

    boolean checkIsExistCards();

    void checkDevNoSupportMultiCard();

    /**
     * Checks card numbers against the given maximum bit length.
     */
    void checkMaxCardBit(Integer maxCardBit);

    void checkCardBit(String cardNo);

    boolean hasMainCardNo(String personId);


    List<String> getsupplyCardNoByPin(String pin);

    PersCard getMainCardByPin(String pin);

    /**
     * 删除某个人员的  主卡 或者 附属卡
     *
     * @param pin
     * @param newCardPK
     * @Title: delMainCardOrSupplyCard
     * @return: void
     */
    void delMainCardOrSupplyCard(String pin, String newCardPK);

}
