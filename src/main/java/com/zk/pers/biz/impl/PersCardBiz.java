/*
 * Manages person cards: issuing, reporting lost, reverting, deleting and syncing main and deputy
 * cards, and checking card numbers against device and configured limits. Most writes go through
 * the inherited dao. State changes are usually paired with a history entry written through
 * persIssueCardBiz, and loss and revert also notify other modules through persPersonInnerInvoke.
 * updatePersonCardInfo and importCardInfo compare a person's stored cards with incoming card
 * numbers, deleting cards no longer listed and creating the new ones. Logical card numbers are
 * random ints, redrawn until no stored card has the same one.
 */
package com.zk.pers.biz.impl;

import com.zk.auth.util.AuthOperateUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.init.SystemXMLInit;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersIssueCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.innerinvoke.PersCardInnerInvokeAbstract;
import com.zk.pers.innerinvoke.PersMakingCardInnerInvokeAbstract;
import com.zk.pers.innerinvoke.PersPersonInnerInvokeAbstract;
import com.zk.pers.util.PersCardUtil;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersCardBiz extends BaseBiz<PersCard, IPersCardDao> implements IPersCardBiz {
    @Autowired
    private IPersPersonBiz          personBiz;
    @Autowired
    private IPersIssueCardBiz       persIssueCardBiz;
    @Autowired
    private PersCardInnerInvokeAbstract    persCardInnerInvoke;
    @Autowired
    private PersPersonInnerInvokeAbstract  persPersonInnerInvoke;
    /**
     * Not required, so the bean may be absent; saveAndgetMakingCardInfo then starts from an empty
     * map instead of device and privilege data.
     */
    @Autowired(required=false)
    private PersMakingCardInnerInvokeAbstract persMakingCardInnerInvoke;

    /**
     * 删除人员编号对应的人员的有效卡
     *
     * @param pin
     */
    public void deleteOldValidCard(String pin) {
        // A pin may map to several ids; only the first is used. Only the first valid card of that
        // person is deleted, and nothing happens when the pin or a valid card is not found.
        List<Integer> list = personBiz.getPersonIdByPin(pin);
        if (list.size() > 0) {
            PersCard validCard = this.getValidCardByPersonId(StringUtil.ObjectToInteger(list.get(0)));
            if (validCard != null) {
                delete(validCard);
            }
        }
    }

    /**
     * 根据人员id获取卡
     *
     * @param personId
     * @return
     */
    public List<PersCard> getPersCardByPersonId(Integer personId) {
        return findBy("person.id", personId);
    }

    /**
     * 卡的挂失/作废操作
     *
     * @param persCard
     * @param cardState  卡状态
     * @param isWriteCard： 写卡：true，未写卡：false
     * @throws Exception
     */
    public void lossCard(PersCard persCard, short cardState, boolean isWriteCard) throws Exception {
        // Unlike revertCard, the new state is set before the history entries are written.
        persCard.setCardState(cardState);
        persIssueCardBiz.savePersIssueCard(persCard, cardState);
        if (isWriteCard) {
            // A second history entry with CARD_WRITE_MGRCARD is added only when the card was also
            // written.
            persIssueCardBiz.savePersIssueCard(persCard, PersConstUtil.CARD_WRITE_MGRCARD);
        }
        // The card is merged first, then the person id and the card are passed to edit and to
        // operaPersonInfo under the action name "lossCard".
        dao.merge(persCard);
        Map<String,Object> map = new HashMap<>();
        map.put("id",persCard.getPerson().getId());
        map.put("persCard",persCard);
        persPersonInnerInvoke.edit(persCard.getPerson(),map);
        persPersonInnerInvoke.operaPersonInfo("lossCard",map);
    }

    /**
     * 取消挂失/取消作废操作
     *
     * @param persCard
     * @param cardState 卡状态
     * @param isWriteCard： 写卡：true，未写卡：false
     * @throws Exception
     */
    public void revertCard(PersCard persCard, short cardState, boolean isWriteCard) throws Exception {
        // The history entry uses the fixed code 7 whatever cardState is, and it is written while
        // the card still holds its old state.
        persIssueCardBiz.savePersIssueCard(persCard, (short) 7);
        if (isWriteCard) {
            persIssueCardBiz.savePersIssueCard(persCard, PersConstUtil.CARD_WRITE_MGRCARD);
        }
        persCard.setCardState(cardState);
        dao.merge(persCard);
        Map<String,Object> map = new HashMap<>();
        map.put("id",persCard.getPerson().getId());
        map.put("persCard",persCard);
        persPersonInnerInvoke.edit(persCard.getPerson(),map);
        persPersonInnerInvoke.operaPersonInfo("revertCard",map);
    }

    /**
     * 保存卡信息
     *
     * @param person
     * @param cardNo
     * @param cardState 卡状态
     * @param cardType  卡类型
     * @param withSiteCode 是否带场地编码
     * @return
     */
    public PersCard savePersCard(PersPerson person, String cardNo, short cardState, short cardType, short withSiteCode) {
        // Builds a new card with the current time as issue time and saves it; no logical card
        // number and no history entry are written here.
        PersCard persCard = new PersCard();
        persCard.setPerson(person);
        persCard.setCardNo(cardNo);
        persCard.setCardState(cardState);
        persCard.setCardType(cardType);
        persCard.setIssueTime(new Timestamp(System.currentTimeMillis()));
        dao.save(persCard);
        return persCard;
    }

    /**
     * 根据人员id,取第一张有效的卡
     * @param personId
     * @return
     */
    public PersCard getValidCardByPersonId(int personId) {
        PersCard validCard = null;
        // Only cards in CARD_VALID state are returned by the dao query; the first one is taken,
        // and null is returned when the list is empty.
        List<PersCard> persCardList = dao.getCardByPersonIdAndCardState(PersConstUtil.CARD_VALID, personId);
        if (persCardList.size() > 0) {
            validCard = persCardList.get(0);
        }
        return validCard;
    }

    /**
     * 发卡管理-单个发卡
     *
     * @param personId 人员Id
     * @param persCard
     */
    @SuppressWarnings("unchecked")
    public boolean editCard(int personId,PersCard persCard) {

        PersPerson person = personBiz.get(personId);
        // Looks up a card by number across all persons. If none exists, a new valid main card is
        // created with a history entry; otherwise the existing card is only moved to this person,
        // keeping its type and state, with no history entry.
        PersCard TempPersCard = dao.findUniqueByProperty("cardNo",persCard.getCardNo());
        if(null==TempPersCard){
            persCard.setCardType(PersConstUtil.MAIN_CARD);
            persCard.setCardState(PersConstUtil.CARD_VALID);
            persCard.setPerson(person);
            persCard.setIssueTime(new Timestamp((new Date()).getTime()));
            dao.save(persCard);
            persIssueCardBiz.savePersIssueCard(persCard,PersConstUtil.CARD_VALID);
        }else{
            TempPersCard.setPerson(person);
            dao.save(TempPersCard);
        }

        try {
            // Each business system from SystemXMLInit is notified with the person id, using the
            // path built from its trimmed code, e.g. code " acc " gives "acc_person/issuedCard".
            // Any failure is rethrown as a ZKBusinessException with the localized message.
            JSONObject json = new JSONObject();
            json.put("id", person.getId());
            List<SystemXMLInit.SystemBean> sysBeans = SystemXMLInit.getBusinessSystemList();
            for (SystemXMLInit.SystemBean sysBean : sysBeans) {
                PropertiesUtil.sendWebRequest(sysBean.getCode().trim()+"_"+ "person/issuedCard",json);
            }
            return true;
        } catch (Exception e) {
            throw new ZKBusinessException(PageUtil.i18n("${pers_card_IssuedCommandFail}"),e);
        }

    }

    /**
     * 发卡管理-批量发卡
     *
     * @param batchPersonPin
     * @param batchPersonCard
     * @return
     */
    @SuppressWarnings("unchecked")
    public boolean batchIssueCard(String batchPersonPin, String batchPersonCard) {
        String[] pinArray = null;
        String[] cardArray = null;
        // Pins and card numbers are comma-separated and paired by position, e.g. "1001,1002" with
        // "A1,B2" gives person 1001 card A1. If either is blank or the counts differ, nothing is
        // saved, yet true is still returned.
        if (batchPersonPin != null && !"".equals(batchPersonPin.trim())) {
            pinArray = batchPersonPin.split(",");
        }
        if (batchPersonCard != null && !"".equals(batchPersonCard.trim())) {
            cardArray = batchPersonCard.split(",");
        }
        if (null != pinArray && null != cardArray && pinArray.length == cardArray.length) {
            for (int i = 0; i < pinArray.length; i++) {
                // Takes the first person returned for the trimmed pin.
                PersPerson tempPerson = personBiz.getPersonByPinAndStatus(pinArray[i].trim()).get(0);
                PersCard persCard = new PersCard();
                persCard.setCardType(PersConstUtil.MAIN_CARD);
                persCard.setCardState(PersConstUtil.CARD_VALID);
                persCard.setPerson(tempPerson);
                persCard.setCardNo(cardArray[i].trim());
                persCard.setIssueTime(new Timestamp(new Date().getTime()));
                dao.save(persCard);
                // The device command is sent for each card right after it is saved; a failure
                // stops the loop before this card's history entry is written.
                try {
                    // 发送下发人员卡到设备的命令
                    persCardInnerInvoke.issuedCard(tempPerson.getId());
                } catch (Exception e) {
                    throw new ZKBusinessException(PageUtil.i18n("${pers_card_IssuedCommandFail}"),e);
                }
                persIssueCardBiz.savePersIssueCard(persCard, PersConstUtil.CARD_VALID);
            }
        }
        return true;
    }

    /**
     * 批量挂失卡
     *
     * @param ids
     * @param cardState 卡状态
     * @param isWriteCard： 是否写卡，true/false
     * @return
     */
    public boolean batchCardLoss(String ids, short cardState, boolean isWriteCard) throws Exception {
        // Cards are loaded from the comma-separated ids and handled one by one; an exception from
        // lossCard stops the remaining cards.
        List<PersCard> listCard = this.getPersCardByIds(ids);
        for (PersCard persCard : listCard) {
            this.lossCard(persCard, cardState, isWriteCard);
        }
        return true;
    }

    /**
     * 批量取消挂失/作废（恢复）
     *
     * @param ids
     * @param cardState 卡状态
     * @param isWriteCard： 是否写卡，true/false
     * @return
     */
    public boolean batchCardRevert(String ids, short cardState, boolean isWriteCard) throws Exception {
        // Same flow as batchCardLoss, but each card goes through revertCard.
        List<PersCard> listCard = this.getPersCardByIds(ids);
        for (PersCard persCard : listCard) {
            this.revertCard(persCard, cardState, isWriteCard);
        }
        return true;
    }

    /**
     * 保存并获取所有的发卡所需要的信息
     *
     * @param id，PersCard的主键
     * @return
     */
    public Map<String, String> saveAndgetMakingCardInfo(String id) throws Exception {
        // id is the card's primary key as a decimal string; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        PersCard persCard = dao.get(Integer.parseInt(id));
        PersPerson persPerson = persCard.getPerson();
        
        // 获取发卡信息
        Map<String, String> devPriMap = persMakingCardInnerInvoke != null ? persMakingCardInnerInvoke.getDevAndPriData(persPerson.getId()) : new HashMap<String, String>();
        
        // The map from getDevAndPriData is filled in directly, so these keys replace any of the
        // same name it already held. persMakingCardInnerInvoke is optional.
        devPriMap.put("CommCode", PersConstUtil.COMMCODE_USERCARD);
        devPriMap.put("Pin", persPerson.getPin());
        devPriMap.put("Name", persPerson.getName());
        devPriMap.put("LastName", persPerson.getLastName());
        devPriMap.put("CardVersion", PersConstUtil.CARD_VERSION);
        devPriMap.put("CardType", PersConstUtil.CARD_TYPE_USER);
        
        //原表未有逻辑号，生成保存逻辑号
        if (Validator.isNull(persCard.getLogicalCardNo())) {
            persCard.setLogicalCardNo(this.generateLogicalCardNo());
            dao.save(persCard);
        }
        // CardNo carries the logical number, while ShowCardNo carries the card number stored on
        // the card record.
        devPriMap.put("CardNo", persCard.getLogicalCardNo());
        devPriMap.put("ShowCardNo", persCard.getCardNo());
        // "0" is sent when the person has no password.
        devPriMap.put("Password", Validator.isNotNull(persPerson.getPersonPwd()) ? persPerson.getPersonPwd() : "0");
        devPriMap.put("CardId", id);
        return devPriMap;
    }
    
    @SuppressWarnings("unchecked")
    public void persIssueCardWrite(String logicalCardNo, short cardState) {
        // logicalCardNo is a comma-separated list; each matching card gets one history entry with
        // the given state, all saved in one call, and numbers with no card are skipped.
        List<PersCard> persCards = dao.findIn("logicalCardNo", logicalCardNo.split(","));
        List<PersIssueCard> persIssueCards = new ArrayList<PersIssueCard>();
        for (PersCard persCard : persCards) {
            PersIssueCard persIssueCard = new PersIssueCard();
            persIssueCard.setChangeTime(new Timestamp(new Date().getTime()));
            persIssueCard.setCardState(cardState);
            persIssueCard.setPin(persCard.getPerson().getPin());
            persIssueCard.setName(persCard.getPerson().getName());
            persIssueCard.setLastName(persCard.getPerson().getLastName());
            persIssueCard.setCardNo(persCard.getCardNo());
            persIssueCard.setIssueTime(persCard.getIssueTime());
            persIssueCards.add(persIssueCard);
        }
        persIssueCardBiz.save(persIssueCards);
    }
    
    public List<String> getAllLogicalCardNo(){
        return dao.getAllLogicalCardNo();
    }
    
    public List<PersCard> getAllValidCardByPersonIds(String personIds){
        // Parses the comma-separated person ids and returns only their cards in CARD_VALID state.
        List<Integer> ids = PersPersonUtil.createIdsByStrIds(personIds);
        return dao.getAllValidCardByPersonIds(ids,PersConstUtil.CARD_VALID);
    }

    @SuppressWarnings("unchecked")
    public List<String> getLossCardByPersonIdScope(short cardState,String personIds) {
        List<String> lossCardNo = new ArrayList<String>();
        // Person ids are grouped by getPersonPropertyList, each group is queried on its own, and
        // the results are appended in group order.
        List<Integer> personIdList = PersPersonUtil.stringToList(personIds);
        List<String> personIdListStrs = PersPersonUtil.getPersonPropertyList(personIdList);
        for (String personIdStr : personIdListStrs) {
        	List<Integer> ids = PersPersonUtil.createIdsByStrIds(personIdStr);
        	List<String> partLossCardNo = dao.getLossCardNoByPersonIdScope(cardState,ids);
        	if (partLossCardNo.size()>0) {
        		lossCardNo.addAll(partLossCardNo);
			}
        }
        return lossCardNo;
    }
    
    /**
     * 根据卡号取卡，并取卡主人的pin
     * @param cardNo
     * @return
     */
    @SuppressWarnings("unchecked")
    public String getPersCardByStatusAndNo(String cardNo){
        // Returns the pin of the first valid card with this number whose person has PERSON_NORMAL
        // status, or an empty string when none matches.
        String pin = "";
        List<PersCard> persCardList = findBy(new String[] {"person.status","cardState","cardNo"},new Object[] {PersConstUtil.PERSON_NORMAL
                ,PersConstUtil.CARD_VALID,cardNo});
        if (persCardList.size() > 0) {
            PersCard persCard = persCardList.get(0);
            pin = persCard.getPerson().getPin();
        }
        return pin;
    }
    public List<?> getPersCardByCardState(){
        return dao.getPersCardByCardState();
    }
    
    public void createNewCard(PersPerson persPerson, PersCard tempCard){
        // Merges the card, then writes one history entry marked CARD_VALID from the person's and
        // the card's data.
        this.merge(tempCard);
        PersIssueCard persIssueCard = new PersIssueCard();
        persIssueCard.setChangeTime(new Timestamp(new Date().getTime()));
        persIssueCard.setCardState(PersConstUtil.CARD_VALID);
        persIssueCard.setPin(persPerson.getPin());
        persIssueCard.setName(persPerson.getName());
        persIssueCard.setLastName(persPerson.getLastName());
        persIssueCard.setCardNo(tempCard.getCardNo());
        persIssueCard.setIssueTime(tempCard.getIssueTime());
        persIssueCardBiz.save(persIssueCard);
    }

    @SuppressWarnings("unchecked")
    public List<PersCard> getPersCardByIds(String cardIds) {
        List<Integer> ids = PersPersonUtil.createIdsByStrIds(cardIds);
        return dao.getPersCardByIds(ids);
    }

    @Override
    public List<Object[]> getCardTree(Short cardStatus) {
        return dao.getCardTree(cardStatus);
    }
    
    @Override
    public List<PersCard> getCardByPersonAndCardNo(String personId,
            String cardNo) {
        return dao.getCardByPersonAndCardNo(personId, cardNo);
    }

    public List<?> getCardNoByPersonIdAndCardState(Integer personId,Short cardState) {
        return dao.getCardNoByPersonIdAndCardState(personId,cardState);
    }

    /**
     * 检查系统是否存在卡
     */
    public boolean checkIsExistCard() {
        boolean flag = false;
        // Returns true only when the dao count is greater than zero.
        long cardNum = dao.getCountCard();
        if(cardNum>0){
            flag = true;
        }
        return flag;
    }

    public boolean checkIsExistCards() {
        boolean flag = false;
        // Same check as checkIsExistCard, but based on getCountCards.
        long cards = dao.getCountCards();
        if(cards>0){
            flag = true;
        }
        return flag;
    }

    @SuppressWarnings("unchecked")
    public List<PersCard> getCardsByPins(Collection<String> pins){
    	List<PersCard> cardList = new ArrayList<PersCard>();
    	// More than 1000 pins are queried in chunks of 1000, e.g. 2500 pins give the ranges
    	// 0–1000, 1000–2000 and 2000–2500; up to 1000 pins are queried at once.
    	if(pins.size()>1000){//超过1000条记录时分批次
    		List<String> pinList = new ArrayList<String>(pins);
    		for(int i = 0;i<pinList.size();i=i+1000){
    			int toIndex = i+1000;
    			if(toIndex>pinList.size())
    				toIndex = pinList.size();
        		cardList.addAll(dao.findIn("person.pin", pinList.subList(i, toIndex)));		
    		}
    	}else{
    		cardList = dao.findIn("person.pin", pins);
    	}
    	return cardList;
    }
    
    public String generateLogicalCardNo(){
        String tempLogicalCardNo = null;
        Random random = new Random();
        // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646 as a decimal string; the loop redraws
        // until no stored card has that logical number, with no limit on retries.
        tempLogicalCardNo = String.valueOf(random.nextInt(Integer.MAX_VALUE));
        while (checkLogicalCardIsExists(tempLogicalCardNo)) {
            tempLogicalCardNo = String.valueOf(random.nextInt(Integer.MAX_VALUE));
        }
        return tempLogicalCardNo;
    }
    
    public boolean checkLogicalCardIsExists(String tempLogicalCardNo){
        // True when a stored card already has this logical number.
        PersCard persCard = dao.findUniqueByProperty("logicalCardNo", tempLogicalCardNo);
        return persCard!=null ;
    }
    
    @Override
    public void updatePersonCardInfo(PersPerson person, String cardNo,String supplyCards) {
        // If the stored main card has a different number, it is deleted with operation 13 and a
        // new main card is created when cardNo is not blank, or deleted with operation 12 when it
        // is blank. A matching number leaves it untouched, and with no stored main card one is
        // created when cardNo is not null per Validator.
        PersCard persCard = getMainCardByPin(person.getPin());
        if(null != persCard){
            if(!persCard.getCardNo().equals(cardNo)){
                if(StringUtils.isNotBlank(cardNo)){
                    createChangeOrBackCard(person,persCard.getCardNo(),PersConstUtil.MAIN_CARD,(short)13);
                    createCard(person,cardNo,PersConstUtil.MAIN_CARD);
                }else{
                    createChangeOrBackCard(person,persCard.getCardNo(),PersConstUtil.MAIN_CARD,(short)12);
                }
            }
        }else if(Validator.isNotNull(cardNo)){
            createCard(person,cardNo,PersConstUtil.MAIN_CARD);
        }
        // A blank supplyCards gives an empty list, which makes updateSupplyCardInfo remove every
        // deputy card.
        List<String> cardList =new ArrayList<String>();
        if(StringUtils.isNotBlank(supplyCards)){
            cardList = BaseStringUtil.strToList(supplyCards);
        }
        updateSupplyCardInfo(person,cardList);
    }
    
    
    private void updateSupplyCardInfo(PersPerson person, List<String> cardList){
        // Stored deputy cards whose number is listed are kept and their number is taken off the
        // list; the others are deleted with operation 12. The numbers left become new deputy
        // cards, e.g. stored [A,B] and incoming [B,C] delete A, keep B and create C.
        List<PersCard> supplyCardList = getSupplyCardsByPin(person.getPin());
        if(cardList.isEmpty()){
            if(Validator.isNotNull(supplyCardList)){
                for (PersCard card : supplyCardList) {
                    createChangeOrBackCard(person,card.getCardNo(),PersConstUtil.DEPUTY_CARD,(short)12);
                }
            }
        }else{
            if(Validator.isNotNull(supplyCardList)){
                for (PersCard card : supplyCardList) {
                    if(cardList.contains(card.getCardNo())){
                        // remove takes off only the first occurrence, so a number listed twice
                        // still produces one new card after a stored match.
                        cardList.remove(card.getCardNo());
                    }else{
                        createChangeOrBackCard(person,card.getCardNo(),PersConstUtil.DEPUTY_CARD,(short)12);
                    }
                }
            }
            if(!cardList.isEmpty()) {
                for (String cardNo : cardList) {
                    createCard(person,cardNo,PersConstUtil.DEPUTY_CARD);
                }
            }
        }
    }
    
    private void createChangeOrBackCard(PersPerson person, String cardNo, short cardType,short operationType){
        //删除旧卡，并加入发卡记录。
        dao.excuteSQL("delete from pers_card where person_id=(select id from pers_person where pin=?) and " +
                "card_no=? and card_type=?",new Object[]{person.getPin(),cardNo,cardType});
        persIssueCardBiz.createIssueInfo(person.getPin(),person.getName(),person.getLastName(),cardNo,operationType);
    }
    
    private void createCard(PersPerson person,String cardNo,Short cardType){
        PersCard card=new PersCard();
        card.setCardType(cardType);
        card.setCardNo(cardNo);
        card.setIssueTime(new Timestamp(System.currentTimeMillis()));
        card.setCardState(PersConstUtil.CARD_VALID);
        card.setPerson(person);
        //原表未有逻辑号，生成保存逻辑号
        if (Validator.isNull(card.getLogicalCardNo())) {
            card.setLogicalCardNo(this.generateLogicalCardNo());
        }
        dao.save(card);
        persIssueCardBiz.createIssueInfo(person.getPin(),person.getName(),person.getLastName(),card.getCardNo(),PersConstUtil.CARD_VALID);
    }
    
    @SuppressWarnings("unchecked")
    private List<PersCard> getSupplyCardsByPin(String pin){
        // Returns the person's cards of type DEPUTY_CARD, in whatever order the dao returns them.
        return dao.findBy(new String[]{"person.pin","cardType"}, new Object[] {pin,PersConstUtil.DEPUTY_CARD});
    }

	@Override
	public PersCard getMainCardByPin(String pin) {
		// Queried as a unique result, so it expects at most one main card per pin.
		return dao.findUniqueByProperties(new String[]{"person.pin","cardType"}, new Object[] {pin,PersConstUtil.MAIN_CARD});
	}

	@Override
	public List<String> getCardNoByPins(Collection<String> pins) {
		return dao.getCardNoByPins(pins);
	}

	@SuppressWarnings("unchecked")
    @Override
	public void importCardInfo(PersPerson persPerson,Map<String, Set<PersCard>> persCardMap,String mainCard,String supplyCards) {
		// persCardMap holds the stored cards keyed by pin. When both inputs are blank and cards
		// exist, they are all deleted; otherwise stored cards are split into the main card (the
		// last one seen) and deputy cards.
		Set<PersCard> persCards = persCardMap.get(persPerson.getPin());
		 // 空数据且有卡信息 删除所有卡信息
        if(StringUtils.isBlank(mainCard) && StringUtils.isBlank(supplyCards) && Validator.isNotNull(persCards)){
            this.delete(persCards);
        }else{
            PersCard mainPersonCard = null;
            List<PersCard> supplyCardList = new ArrayList<PersCard>();
            if(Validator.isNotNull(persCards)){
                for(PersCard persCard : persCards){
                    if(persCard.getCardType().shortValue()==PersConstUtil.MAIN_CARD){
                        mainPersonCard = persCard;
                    }else{
                        supplyCardList.add(persCard);
                    }
                }
            }
            //主卡操作
            if(Validator.isNotNull(mainCard)){
                //原表若有卡信息更新
                if (mainPersonCard !=null) {
                    // 判断卡号是否相同 不相同则更新
                    if(!mainPersonCard.getCardNo().equals(mainCard)){
                        // An existing main card is updated in place: same row and logical number,
                        // no history entry.
                        mainPersonCard.setCardNo(mainCard);
                        this.save(mainPersonCard);
                     }
                }else{
                    //原没有主卡信息新增
                    PersCard card=new PersCard();
                    // A missing main card is created without a logical number or history entry. A
                    // blank mainCard leaves any stored main card as it is.
                    card.setCardType(PersConstUtil.MAIN_CARD);
                    card.setCardNo(mainCard);
                    card.setIssueTime(new Timestamp(System.currentTimeMillis()));
                    card.setCardState(PersConstUtil.CARD_VALID);
                    card.setPerson(persPerson);
                    dao.save(card);
                }
            }
            if(Validator.isNotNull(supplyCards)){
              //副卡操作
                //拆分生成LIST
                String[] cards = supplyCards.split(PersConstUtil.CARD_SPLIT);
                List<String> tempSupplylist = new ArrayList<String>(Arrays.asList(cards));
                //原副卡信息已存在
                for (PersCard persCard : supplyCardList) {
                    if(!tempSupplylist.contains(persCard.getCardNo())){
                        this.delete(persCard);
                    }else{
                        tempSupplylist.remove(persCard.getCardNo());
                    }
                }
                for (String cd : tempSupplylist) {
                    PersCard card=new PersCard();
                    card.setCardType(PersConstUtil.DEPUTY_CARD);
                    card.setCardNo(cd);
                    card.setIssueTime(new Timestamp(System.currentTimeMillis()));
                    card.setCardState(PersConstUtil.CARD_VALID);
                    card.setPerson(persPerson);
                    dao.save(card);
                }
                
            }else if(Validator.isNotNull(supplyCardList)){
                // A blank supplyCards deletes all stored deputy cards while the main card is
                // handled above.
                this.delete(supplyCardList);
            }
        }
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public boolean checkCardNoNotPinIsExist(String cardNo, String pin) {
		// The left join with pp.pin!=? excludes cards whose person row is missing, because the
		// comparison is not true for a null pin. The result is true when any other person's card
		// uses this number.
		String sql = "select pc.id from pers_card pc left join pers_person pp "
				+ "on pc.person_id=pp.id where pp.pin!=? and pc.card_no=?";
		List<?> rs = dao.findBySQL(sql, new Object[]{pin, cardNo});
		return Validator.isNotNull(rs);
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public List<PersCard> getCardListByPin(String pin){
		// Returns all of the person's cards, of any type and state.
		return dao.findEntity("from PersCard where person.pin=?", new Object[]{pin});
	}
	
	@Override
	public void checkDevNoSupportMultiCard() {
		//检查是否存在不支持多卡的设备
		boolean hasDevNoSupportMultiCard = false;
		// The acc module is asked first; the ele module is asked only if acc reported no such
		// device or is not installed. Methods are called by bean name through InvokeUtil.
		if(AuthOperateUtil.isExistInSystemModule("acc") && !hasDevNoSupportMultiCard)
			hasDevNoSupportMultiCard =(Boolean) InvokeUtil.invokeObjMethod("accDeviceBiz", "checkDevNoSupportMultiCard", null, null, true);
		
		if(AuthOperateUtil.isExistInSystemModule("ele") && !hasDevNoSupportMultiCard)
			hasDevNoSupportMultiCard =(Boolean)InvokeUtil.invokeObjMethod("eleDeviceBiz", "checkDevNoSupportMultiCard", null, null, true);
		
		if(hasDevNoSupportMultiCard){
			throw new ZKBusinessException("${common_dev_hasDevNoSupportMultiCard}");
		}
	}
	
	@Override
	public void checkMaxCardBit(Integer cardLen) {
		Integer curMaxCardLen = null;
        //ACC
        if(AuthOperateUtil.isExistInSystemModule("acc")){
            Integer accMaxCardLen = (Integer)InvokeUtil.invokeObjMethod("accDeviceOptionBiz", "getMaxCardBit", null, null, true);
            if(accMaxCardLen != null){
                curMaxCardLen = accMaxCardLen;
            }
        }
        //ELE
        if(AuthOperateUtil.isExistInSystemModule("ele")){
            Integer eleMaxCardLen = (Integer)InvokeUtil.invokeObjMethod("eleDeviceOptionBiz", "getMaxCardBit", null, null, true);
            if(eleMaxCardLen != null && (curMaxCardLen == null || eleMaxCardLen < curMaxCardLen)){
                curMaxCardLen = eleMaxCardLen;
            }
        }
        if(curMaxCardLen!=null && cardLen >curMaxCardLen ){
        	throw new ZKBusinessException(String.format(PageUtil.i18n("${pers_param_cardBeyondDevLength}"),curMaxCardLen,curMaxCardLen));
        }
	}
	
	@Override
    public void checkCardBit(String cardNo){
    	if(!PersCardUtil.checkCardBit(cardNo)){
    		// When PersCardUtil rejects the number, the largest allowed value is 2^pers.cardLen −
    		// 1, e.g. 32 bits gives 4294967295, shown as ffffffff when pers.cardHex equals
    		// CARD_HEXADECIMAL.
    		BigInteger maxCard = (new BigInteger("2")).pow(Integer.parseInt(PropertiesUtil.getValue("pers.cardLen"))).subtract(new BigInteger("1"));
    		String maxCardNo = "";
    		if(PropertiesUtil.getValue("pers.cardHex").equals(PersConstUtil.CARD_HEXADECIMAL)){
    			maxCardNo = maxCard.toString(16);
    		} else {
    			maxCardNo = maxCard.toString();
    		}
    		throw new ZKBusinessException(String.format(PageUtil.i18n("${pers_card_maxCard}"),maxCardNo));
    	}
    }
	
	@Override
    public boolean hasMainCardNo(String pin){
        // True when the pin has at least one card with the literal cardType 0.
        List<?> cards = find("from PersCard where person.pin=? and cardType=0",new Object[]{pin});
        return cards != null && cards.size() > 0;
    }

	@Override
	public List<String> getsupplyCardNoByPin(String pin) {
		return dao.getsupplyCardNoByPin(pin);
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public void delMainCardOrSupplyCard(String cardNo, String pin) {
		// The card is found by number alone, and the first match is deleted; the pin is used only
		// to check afterwards whether a cardType-0 card remains.
		List<PersCard> persCardList = findBy("cardNo",cardNo);
		if(Validator.isNotNull(persCardList)){//删除卡但不写进设备
			this.delete(persCardList.get(0));
			if(!hasMainCardNo(pin)){//如果不存在主卡，则将一张副卡变成主卡
				List<PersCard> supplyCardList = this.getSupplyCardsByPin(pin);
				if(Validator.isNotNull(supplyCardList)){
					// When none remains, the first deputy card returned becomes the main card
					// through merge.
					PersCard supplyToMain = supplyCardList.get(0);
					supplyToMain.setCardType(PersConstUtil.MAIN_CARD);
					this.merge(supplyToMain);
				}
			}
		}
	}
}
