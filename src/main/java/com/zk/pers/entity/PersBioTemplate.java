/*
 * A serializable holder of one biometric template stored for a person. The template itself is
 * base64 text, tagged with its kind, number, index, validity code and algorithm version, plus who
 * created it and when. Every field is a wrapper or reference type, so any of them can be null
 * until it is set.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 生物模板
 */
public class PersBioTemplate implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private PersPerson person; 	// 关联人员
	/**
	 * 1 finger, 2 face, 7 finger vein, 8 palm.
	 */
	private Short bioType;
	private Short templateNo; 	// 模板编号
	private Short templateNoIndex; 	// 模板编号索引
	/**
	 * Kept as a Short, so it may be null. Compare it with equals or after unboxing, because ==
	 * between two Short objects compares identity outside the small cached range.
	 */
	private Short validType; 	// 1 normal
	private String version; 	// 算法版本
	/**
	 * Stored as text rather than bytes, so it can be kept and passed on unchanged. Any decoding
	 * into bytes is left to the code that uses it.
	 */
	private String template; 	// base64 模板
	/**
	 * A java.sql.Timestamp, unlike the Date fields of some other entities, so it can hold
	 * fractions of a second.
	 */
	private Timestamp createTime;
	private String createOperator;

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

	public Short getBioType() {
		return bioType;
	}

	public void setBioType(Short bioType) {
		this.bioType = bioType;
	}

	public Short getTemplateNo() {
		return templateNo;
	}

	public void setTemplateNo(Short templateNo) {
		this.templateNo = templateNo;
	}

	public Short getTemplateNoIndex() {
		return templateNoIndex;
	}

	public void setTemplateNoIndex(Short templateNoIndex) {
		this.templateNoIndex = templateNoIndex;
	}

	public Short getValidType() {
		return validType;
	}

	public void setValidType(Short validType) {
		this.validType = validType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getCreateOperator() {
		return createOperator;
	}

	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}
}
