/*
 * Backs the personnel card screens: listing cards, editing a person's card, batch issuing,
 * reporting cards lost or reverting them, checking card numbers, and building JSON for a person
 * picker and card trees. Handlers read raw request parameters or bound fields such as persCard and
 * batchPersonPin, and hand the work to the card service biz. They answer in one of two ways: by
 * setting request attributes and returning a view name, or by writing a result straight to the
 * response and returning null. addLoss and removeLoss build the confirmation page data, while
 * batchCardLoss and batchCardRevert apply the state change.
 */
package com.zk.pers.web;

import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import com.zk.common.web.ExportCrudAction;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersIssueCard;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 卡
 * 
 */
@Controller
@Scope("prototype")
public class PersCardAction extends ExportCrudAction<PersCard, IPersCardBiz> {

  /**
   * Person service; it is injected but no handler here calls it.
   */
  @Autowired
  private IPersPersonBiz         personBiz;

  @Autowired
  private IPersIssueCardBiz      persIssueCardBiz;

  /**
   * Form and filter target bound from request parameters; getAll uses it as the query entity and
   * edit passes it as the new card data.
   */
  private PersCard               persCard       = new PersCard();
  /**
   * Exposed only through getUserinfoIds/setUserinfoIds, so its property name differs from the
   * field name.
   */
  private String[]               personIds;                                               // 人员ids
  private String                 select;
  private String                 operationType;
  /**
   * Bound issue-card object, exposed through its getter and setter; no handler here reads it.
   */
  private PersIssueCard          persIssueCard  = new PersIssueCard();
  /**
   * Together with batchPersonCard, this is the raw input that batchIssueCard passes unchanged to
   * biz.batchIssueCard.
   */
  private String                 batchPersonPin;
  private String                 batchPersonCard;

  /**
   * 查询
   */
  @Override
  public String getAll() {
    // Clears any person status that came in with the filter, so the listing is not narrowed by
    // status.
    if (persCard.getPerson() != null) persCard.getPerson().setStatus(null);
    // Adds an HQL condition that limits the list to people whose personType is 0. The condition
    // and the entity are set before super.getAll() runs the listing.
    pager.putConnectHql(" and e.person.personType = 0");
    entity = persCard;
    super.getAll();
    return null;
  }

  @LogRequest(requestParams = { "persCard.cardNo" })
  @LogDBItem(entityClass = "PersPerson", entityFields = { "pin", "name" }, idsNameInReq = "id")
  public String edit() {
    // "id" is the person id, not a card id; an empty value gives the "400" result instead of
    // calling the service.
    String personId = request.getParameter("id");
    if (personId.equals("")) {
      retStr = "400";
    } else {
      biz.editCard(Integer.parseInt(personId), persCard);
      // The card length and letter settings are put on the request after the save and sent back
      // with the "ok" result.
      request.setAttribute("cardLen", PropertiesUtil.getValue("pers.cardLen"));
      request.setAttribute("cardSupportLetter", PropertiesUtil.getValue("pers.cardSupportLetter"));
      retStr = "ok";
    }
    writerRetResult(retStr, msgStr);
    return null;
  }

  /* ---------------------------以下为挂失/解挂---------------------------Start---------------- */
  /**
   * 挂失
   */
  public String addLoss() {
    // ids is a card id list resolved by biz.getPersCardByIds; the same string is passed on to the
    // confirmation page.
    String ids = request.getParameter("ids");
    int size = 0;
    String note = "";
    List<PersCard> listCard = biz.getPersCardByIds(ids);
    String lossCards = "";
    String lossLogicalCards = "";
    for (PersCard persCard : listCard) {
      // Only cards in CARD_VALID state can be reported lost. Any other state is counted in size
      // and left out of both lists.
      if (persCard.getCardState() != PersConstUtil.CARD_VALID) {
        size++;
        continue;
      } else {
        lossCards = lossCards + persCard.getCardNo() + ",";
        // A valid card with no logical number gets one generated and saved before its number is
        // listed, so lossLogicalCards has a value for every listed card.
        if (Validator.isNull(persCard.getLogicalCardNo())) {
          persCard.setLogicalCardNo(biz.generateLogicalCardNo());
          biz.save(persCard);
        }
        lossLogicalCards = lossLogicalCards + persCard.getLogicalCardNo() + ",";
      }
    }
    // For example, with 5 cards where 2 are not valid, the batch prompt is formatted with 5 and 2;
    // with none skipped, only the total 5 is used.
    if (size == 0) {
      note = String.format(PageUtil.i18n(request, "${pers_lossCard_note1}"), listCard.size());
    } else {
      note = String.format(PageUtil.i18n(request, "${pers_lossCard_batchCardLossPrompt}"), listCard.size(), size);
    }
    request.setAttribute("ids", ids);
    // Drops the trailing comma added after each number, e.g. "1001,1002," becomes "1001,1002".
    request.setAttribute("lossCards", lossCards.substring(0, lossCards.length() - 1));
    request.setAttribute("lossLogicalCards", lossLogicalCards.substring(0, lossLogicalCards.length() - 1));
    request.setAttribute("note", note);
    request.setAttribute("editPage", true);
    return "lossCard";
  }

  /**
   * 取消挂失
   */
  public String removeLoss() {
    String ids = request.getParameter("ids");
    int size = 0;
    String note = "";
    String revertCards = "";
    String revertLogicalCards = "";
    List<PersCard> listCard = biz.getPersCardByIds(ids);
    for (PersCard persCard : listCard) {
      // The reverse of addLoss: valid cards are skipped and counted, and only cards in any other
      // state are offered for revert.
      if (persCard.getCardState() == PersConstUtil.CARD_VALID) {
        size++;
        continue;
      } else {
        revertCards = revertCards + persCard.getCardNo() + ",";
        // No logical number is generated here, so a card without one adds its getLogicalCardNo()
        // value as it stands.
        revertLogicalCards = revertLogicalCards + persCard.getLogicalCardNo() + ",";
      }
    }
    if (size == 0) {
      note = String.format(PageUtil.i18n(request, "${pers_revertCard_note1}"), listCard.size());
    } else {
      note = String.format(PageUtil.i18n(request, "${pers_revertCard_batchCardRevertPrompt}"), listCard.size(), size);
    }
    request.setAttribute("ids", ids);
    request.setAttribute("revertCards", revertCards.substring(0, revertCards.length() - 1));
    request.setAttribute("revertLogicalCards", revertLogicalCards.substring(0, revertLogicalCards.length() - 1));
    request.setAttribute("note", note);
    request.setAttribute("editPage", true);
    return "revertCard";
  }

  /**
   * 批量发卡
   */
  @LogRequest(requestParams = { "batchPersonPin" })
  public String batchIssueCard() {
    biz.batchIssueCard(batchPersonPin, batchPersonCard);
    writerRetResult(retStr, msgStr);
    return null;
  }

  /**
   * 根据id查找
   */
  @Override
  public String getById() {
    String id = request.getParameter("id");
    String type = request.getParameter("type");
    PersCard persCard = biz.get(Integer.parseInt(id));
    // A missing type counts as an empty string. Only type "getCardLen" skips loading the card for
    // the edit form, leaving just the length settings.
    type = type == null ? "" : type;
    request.setAttribute("cardLen", PropertiesUtil.getValue("pers.cardLen"));
    request.setAttribute("cardSupportLetter", PropertiesUtil.getValue("pers.cardSupportLetter"));
    if (!type.equals("getCardLen")) {
      PersCard tempCard = biz.get(Integer.parseInt(id));
      request.setAttribute("tempCard", tempCard);
      request.setAttribute("editPage", true);
    }
    return "editPage";
  }

  /**
   * 是否有可操作的数据
   */
  public void isCanOperate() {
    String cardIds = request.getParameter("cardIds");
    String type = request.getParameter("type");
    String note = "";
    String cardNo = "";
    List<PersCard> list = biz.getPersCardByIds(cardIds);
    // size counts the selected cards that cannot take the requested operation. For any type other
    // than lossCard or revertCard it stays 0.
    int size = 0;
    // 挂失
    if (type.equals("lossCard")) {
      for (PersCard card : list) {
        if (card.getCardState() != PersConstUtil.CARD_VALID) {
          size++;
        }
      }
    }
    // 取消挂失
    else if (type.equals("revertCard")) {
      for (PersCard card : list) {
        if (card.getCardState() == PersConstUtil.CARD_VALID) {
          size++;
        }
      }
    }
    // A message is built only when every selected card is ineligible. If at least one can be
    // operated on, an empty note is written, which lets the client go ahead.
    if (list.size() == size) {
      for (PersCard card : list) {
        cardNo += card.getCardNo() + ",";
      }
      cardNo = cardNo.substring(0, cardNo.length() - 1);
      if (type.equals("lossCard")) {
        note = String.format(PageUtil.i18n(request, "${pers_lossCard_note3}"), cardNo);
      } else if (type.equals("revertCard")) {
        note = String.format(PageUtil.i18n(request, "${pers_revertcard_note3}"), cardNo);
      }
      // Wraps the note so a long comma-separated card list can wrap inside the dialog.
      note = "<span style='word-wrap:break-word'>" + note + "</span>";
    }
    printWriter(note);
  }

  /**
   * 批量挂失
   */
  @LogDBItem(entityClass = "PersCard", entityFields = "cardNo", idsNameInReq = "ids")
  public void batchCardLoss() throws Exception {
    String ids = request.getParameter("ids");
    // The write-card option is on only when the checkbox sends exactly "on"; a missing parameter
    // means false.
    boolean isWriteCard = "on".equals(request.getParameter("isWriteCard"));
    // State 6 is the loss state, per the comment, and the same value is used by
    // getLossCardTreeJson.
    short cardState = (short) 6; // 挂失
    biz.batchCardLoss(ids, cardState, isWriteCard);
    retStr = "ok";
    writerRetResult(retStr, msgStr);
  }

  /**
   * 根据卡状态过滤操作
   */
  public boolean filterOperateByCardState(Object[] value) {
    // value[0] holds the card state. Its string form must parse as a short, so a null or
    // non-numeric value throws.
    short flag = Short.parseShort(value[0].toString());
    // 正常状态可以挂失
    if (flag == PersConstUtil.CARD_VALID) return true;
    return false;
  }

  /**
   * 批量取消挂失
   */
  @LogDBItem(entityClass = "PersCard", entityFields = "cardNo", idsNameInReq = "ids")
  public void batchCardRevert() throws Exception {
    String ids = request.getParameter("ids");
    boolean isWriteCard = "on".equals(request.getParameter("isWriteCard"));
    // Reverting sets the cards back to CARD_VALID, the same state that addLoss and
    // filterOperateByCardState treat as operable.
    short cardState = PersConstUtil.CARD_VALID;
    biz.batchCardRevert(ids, cardState, isWriteCard);
    retStr = "ok";
    writerRetResult(retStr, msgStr);
  }

  /**
   * 按人员编号, 创建人员列表
   */
  public void createPersonList() throws Exception {
    JSONObject refJsonObject = new JSONObject();
    // Both person-number bounds are SQL-escaped before String.format puts them into the configured
    // SQL template, in the order min, max, max, min.
    String minPersonId = StringEscapeUtils.escapeSql(request.getParameter("startPersNo"));
    String maxPersonId = StringEscapeUtils.escapeSql(request.getParameter("endPersNo"));
    String sql = SQLUtil.getSQL("pers.cardAction.getPersonList");
    sql = String.format(sql, minPersonId, maxPersonId, maxPersonId, minPersonId);
    // 超管, 不过滤部门
    AuthUser user = AuthPermUtil.getCurrentUser();
    // Superusers see every department. Other users with at least one department get a dept_id IN
    // filter; if deptIds() returns null, the filter falls back to "-1".
    if (!user.getIsSuperuser() && user.getDeptSet().size() > 0) {
      String deptList = StringUtils.defaultString(user.deptIds(), "-1");
      sql = sql + String.format(" and person.dept_id in(%s)", deptList);
    }
    PropertiesUtil.getValue("datasource.driverClassName");
    List<?> listPerson = biz.findBySQL(sql);
    JSONArray jsonArray = new JSONArray();
    // map 方式
    if (listPerson == null || listPerson.size() == 0) {
      refJsonObject.put("result", "empty");
    } else {
      // Maps department id strings to names, so each person row can show a name instead of a raw
      // dept_id.
      Map<String, String> deptMap = new HashMap<String, String>();
      List<PersDepartment> listDept = biz.find(SQLUtil.getHQL("pers.cardAction.getAllDept"));
      for (PersDepartment dept : listDept) {
        deptMap.put(dept.getId().toString(), dept.getName());
      }
      Map<String, Object> persPersonMap = new HashMap<String, Object>();
      Object[] object = null;
      for (int i = 0, size = listPerson.size(); i < size; i++) {
        // One map is cleared and refilled for each row before it is put into the array.
        persPersonMap.clear();
        object = (Object[]) listPerson.get(i);
        persPersonMap.put("pin", object[0]);
        persPersonMap.put("name", object[1]);
        persPersonMap.put("lastName", object[2]);
        // Column 3 is the department id. It is trimmed before lookup, and an id not in deptMap
        // gives a null dept.
        persPersonMap.put("dept", deptMap.get(object[3].toString().trim()));
        jsonArray.put(persPersonMap);
      }
      refJsonObject.put("data", jsonArray);
    }
    printWriter(refJsonObject);
  }

  /**
   * 卡合法性验证
   */
  public void cardVerification() throws JSONException {
    JSONObject refJsonObject = new JSONObject();
    String cardNo = request.getParameter("cardNo");
    // Any space makes the trimmed copy shorter. For example, "12 34" has length 5 against 4, so
    // the check answers "cardValidate".
    String tempCardNo = cardNo.replace(" ", "");
    if (cardNo.length() > tempCardNo.length()) {
      refJsonObject.put("result", "cardValidate");
      printWriter(refJsonObject);
      return;
    }
    String cardLetter = PropertiesUtil.getValue("pers.cardSupportLetter");
    // When letters are not supported, the number must be all digits; "12AB" answers "cardLetter".
    if (cardLetter.equals("false")) {
      if (!cardNo.matches("\\d+")) {
        refJsonObject.put("result", "cardLetter");
        printWriter(refJsonObject);
        return;
      }
    }
    List<PersCard> temPersCardList = biz.findBy("cardNo", cardNo);
    // An existing card with this exact number answers result false. A free number answers an empty
    // JSON object.
    if (temPersCardList != null && temPersCardList.size() > 0) {
      refJsonObject.put("result", false);
    }
    printWriter(refJsonObject);
  }

  /**
   * 获取挂失的卡树
   */
  public String getLossCardTreeJson() throws Exception {
    // 获取挂失的卡
    printWriter(getCardTree((short) 6));
    return null;
  }

  /**
   * 获取取消挂失的卡树
   */
  public String getRevertCardTreeJson() throws Exception {
    // 获取取消挂失的卡
    printWriter(getCardTree((short) 7));

    return null;
  }

  /**
   * 获取指定卡状态的卡树
   */
  public JSONObject getCardTree(Short cardStatus) throws JSONException {
    // Each row gives the node id in column 0 and its label in column 1. The nodes sit under "item"
    // beneath a root with id 0, and every node is marked open.
    List<Object[]> persCardList = biz.getCardTree(cardStatus);
    JSONArray jsonArray = new JSONArray();
    JSONObject childJson = null;
    JSONObject retJosn = new JSONObject();
    retJosn.put("id", 0);
    for (Object[] obj : persCardList) {
      childJson = new JSONObject();
      childJson.put("id", obj[0]);
      childJson.put("text", obj[1]);
      childJson.put("open", 1);
      jsonArray.put(childJson);
    }
    retJosn.put("item", jsonArray);
    return retJosn;
  }

  /**
   * 已发行卡写卡
   */
  public String persIssueCardWrite() {
    // Despite the parameter name "cardNos", the value is passed to the service as a logical card
    // number.
    String logicalCardNo = request.getParameter("cardNos");
    // 卡状态
    short cardState = Short.parseShort(request.getParameter("cardState"));
    biz.persIssueCardWrite(logicalCardNo, cardState);
    retStr = "ok";
    writerRetResult(retStr, msgStr);
    return null;
  }

  /* ---------------------------以下为挂失/解挂---------------------------End---------------- */

  /**
   * 验证卡号是否存在
   */
  public String isExist() {
    String cardNo = request.getParameter("cardNo");
    // 十六进制
    String cardhex = PropertiesUtil.getValue("pers.cardHex");
    if (Validator.isNotNull(cardNo)) {
      // Normalizes the number through BigInteger so leading zeros and letter case do not affect
      // the lookup. For example, hex "00AB" becomes "ab" and decimal "00123" becomes "123"; input
      // that is not valid for the radix throws.
      if (cardhex.equals(PersConstUtil.CARD_HEXADECIMAL)) {
        cardNo = new BigInteger(cardNo, 16).toString(16);
      } else {
        cardNo = new BigInteger(cardNo).toString();
      }
    }

    String personPin = request.getParameter("personPin");
    if (personPin == null) personPin = "";
    if (StringUtils.isNotBlank(cardNo)) {
      List<PersCard> tempPersCardList = biz.findBy("cardNo", cardNo);
      if (tempPersCardList != null) {
        for (PersCard tempPersCard : tempPersCardList) {
          // A card already held by the person being edited (same pin) does not count. The first
          // card held by anyone else sets isExist to false and stops the loop.
          if (tempPersCard.getPerson().getPin().equals(personPin)) continue;
          isExist = false;
          break;
        }
      }
    }
    printWriter(isExist);
    return null;
  }

  /**
   * 发卡获取信息
   */
  public String getMakingCardInfo() throws Exception {
    String id = request.getParameter("id");
    String type = request.getParameter("type");
    if (Validator.isNotNull(id)) {
      // The service saves and returns the card data. Selected entries are copied to request
      // attributes, and the display-only keys are then removed from the same map that was stored
      // as retData.
      Map<String, String> retData = biz.saveAndgetMakingCardInfo(id);
      request.setAttribute("retData", retData);
      request.setAttribute("persName", retData.get("Name"));
      request.setAttribute("LastName", retData.get("LastName"));
      request.setAttribute("validStartTime", retData.get("ValidStartLongDate"));
      request.setAttribute("validEndTime", retData.get("ValidEndLongDate"));
      request.setAttribute("cardNo", retData.get("ShowCardNo"));
      request.setAttribute("logicalCardNo", retData.get("CardNo"));
      request.setAttribute("writeError", retData.containsKey("writeError") ? retData.get("writeError") : "");
      retData.remove("Name");
      retData.remove("ValidStartLongDate");
      retData.remove("ValidEndLongDate");
      retData.remove("ShowCardNo");
      retData.remove("writeError");
      // With an id the view is always "userCard"; without one, the raw type parameter is returned
      // as the view name.
      type = "userCard";
    }
    return type;
  }

  /**
   * 判断是否存在该卡
   */
  public String checkIsExistCard() {
    // Both existence checks take no arguments here; the service answers with a boolean that is
    // written as the result.
    boolean flag = biz.checkIsExistCard();
    writerRetResult(flag);
    return null;
  }

  /**
   * 判断是否存在该卡
   */
  public String checkIsExistCards() {
    boolean flag = biz.checkIsExistCards();
    writerRetResult(flag);
    return null;
  }

  /**
   * 判断单设备是否支持多卡
   */
  public void checkDevNoSupportMultiCard() {
    biz.checkDevNoSupportMultiCard();
    writerRetResult(retStr, msgStr);
  }


  /**
   * 卡长度校验
   */
  public void checkMaxCardBit() {
    String cardLen = request.getParameter("cardLen");
    if (StringUtils.isNotBlank(cardLen)) {
      // cardLen must be a decimal integer when present, or parseInt throws; a blank value skips
      // the check and still writes the current result.
      biz.checkMaxCardBit(Integer.parseInt(cardLen));
    }
    writerRetResult(retStr, msgStr);
  }

  /**
   * 校验卡号位数
   */
  public void checkCardBit() {
    String cardNo = request.getParameter("cardNo");
    if (StringUtils.isNotBlank(cardNo)) {
      biz.checkCardBit(cardNo);
    }
    writerRetResult(retStr, msgStr);
  }

  /**
   * 卡号进制转换
   */
  public void convertCardNo() {
    String cardNo = request.getParameter("cardNo");
    String beforeRadix = request.getParameter("beforeRadix");
    String afterRadix = request.getParameter("afterRadix");
    // Converts only when the number and both radixes are present, with the radixes given as
    // decimal integers such as "16" and "10". Otherwise the card number is sent back unchanged, or
    // null if it was absent.
    if (StringUtils.isNotBlank(cardNo) && StringUtils.isNotBlank(beforeRadix) && StringUtils.isNotBlank(afterRadix)) {
      cardNo = PersPersonUtil.convertCardNo(cardNo, Integer.valueOf(beforeRadix), Integer.valueOf(afterRadix));
    }
    writerRetData(retStr, msgStr, cardNo);
  }

  public String getSelect() {
    return select;
  }

  public void setSelect(String select) {
    this.select = select;
  }

  public PersIssueCard getPersIssueCard() {
    return persIssueCard;
  }

  public void setPersIssueCard(PersIssueCard persIssueCard) {
    this.persIssueCard = persIssueCard;
  }

  public String getBatchPersonPin() {
    return batchPersonPin;
  }

  public void setBatchPersonPin(String batchPersonPin) {
    this.batchPersonPin = batchPersonPin;
  }

  public String getBatchPersonCard() {
    return batchPersonCard;
  }

  public void setBatchPersonCard(String batchPersonCard) {
    this.batchPersonCard = batchPersonCard;
  }

  public String[] getUserinfoIds() {
    return personIds;
  }

  /**
   * Binds the personIds field under the property name userinfoIds.
   */
  public void setUserinfoIds(String[] personIds) {
    this.personIds = personIds;
  }

  public PersCard getPersCard() {
    return persCard;
  }

  public void setPersCard(PersCard persCard) {
    this.persCard = persCard;
  }

  public String getOperationType() {
    return operationType;
  }

  public void setOperationType(String operationType) {
    this.operationType = operationType;
  }

}
