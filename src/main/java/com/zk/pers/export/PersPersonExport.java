package com.zk.pers.export;

import com.zk.pers.entity.PersPerson;

/**
 * One exported person row: the person plus the values the export joins in.
 */
public class PersPersonExport extends PersPerson {
	/**
	 * Extends PersPerson, so the export reads person fields and the joined values from one object.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * One text for all valid cards of the person, e.g. "123&456".
	 */
	private String validCardNo; 	// 有效卡号, joined with "&"
	private String certType; 	// 证件类型
	private String certNumber; 	// 证件号

	public String getValidCardNo() {
		return validCardNo;
	}

	public void setValidCardNo(String validCardNo) {
		this.validCardNo = validCardNo;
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
}
