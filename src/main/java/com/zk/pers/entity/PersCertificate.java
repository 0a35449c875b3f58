/*
 * Stores one certificate record of a person: its type, number and a short status code, linked to
 * the owning PersPerson, which keeps these records in its certificateList.
 */
package com.zk.pers.entity;

import java.io.Serializable;

/**
 * 证件
 */
public class PersCertificate implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -128424095439214517L;

	private Integer id;

	/**
	 * Reverse side of PersPerson.certificateList; setting one side does not change the other.
	 */
	private PersPerson person; 	// 关联人员

	private String certType; 	// 证件类型
	private String certNumber; 	// 证件号
	private Short certStatus; 	// 状态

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

	public String getCertType() {
		return certType;
	}

	public void setCertType(String certType) {
		this.certType = certType;
	}

	public String getCertNumber() {
		return certNumber;
	}

	public void setCertNumber(String certNumber) {
		this.certNumber = certNumber;
	}

	public Short getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(Short certStatus) {
		this.certStatus = certStatus;
	}
}
