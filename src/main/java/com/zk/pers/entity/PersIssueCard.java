package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 发卡记录: keeps pin and names, not a link to the person, so the history outlives the person.
 */
public class PersIssueCard implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * cardState here is the operation this row records, not the card's current state as in
	 * PersCard.
	 */
	private Integer id;
	/**
	 * pin and names are plain copies, so renaming the person later leaves older rows as they were.
	 */
	private String pin; 	// 人员编号
	private String name;
	private String lastName;
	private String cardNo; 	// 卡号
	/**
	 * Operation code: 1 issue, 3 or 6 loss, 7 revert, 10 write card, 12 delete, 13 change.
	 */
	private Short cardState;
	private Timestamp issueTime; 	// 发卡时间
	private Timestamp changeTime; 	// 操作时间
	private String operator; 	// 操作人

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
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

	public Timestamp getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(Timestamp changeTime) {
		this.changeTime = changeTime;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}
}
