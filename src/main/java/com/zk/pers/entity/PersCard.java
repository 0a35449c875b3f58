/*
 * A serializable card record that ties one card number, its logical number, type, state and issue
 * time to a person. Type and state are plain short codes whose meanings are listed on those
 * fields, so any new code must be handled wherever these are compared.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 人员卡
 */
public class PersCard implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private PersPerson person; 	// 关联人员
	/**
	 * Kept as text, so leading zeros in a card number survive.
	 */
	private String cardNo; 	// 卡号
	private String logicalCardNo; 	// 逻辑卡号
	/**
	 * 0 main card, 1 supply card.
	 */
	private Short cardType;
	/**
	 * 1 valid; 3 or 6 lost.
	 */
	private Short cardState;
	/**
	 * The test helper that creates cards sets this to the current time.
	 */
	private Timestamp issueTime; 	// 发卡时间

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public PersPerson getPerson() {
		return person;
	}

	public void setPerson(PersPerson person) {
		this.person = person;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getLogicalCardNo() {
		return logicalCardNo;
	}

	public void setLogicalCardNo(String logicalCardNo) {
		this.logicalCardNo = logicalCardNo;
	}

	public Short getCardType() {
		return cardType;
	}

	public void setCardType(Short cardType) {
		this.cardType = cardType;
	}

	public Short getCardState() {
		return cardState;
	}

	public void setCardState(Short cardState) {
		this.cardState = cardState;
	}

	public Timestamp getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(Timestamp issueTime) {
		this.issueTime = issueTime;
	}
}
