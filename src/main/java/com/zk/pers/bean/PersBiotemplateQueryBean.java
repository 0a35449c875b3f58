/*
 * Holds one biometric template row together with the owner's pin and names: its validity, type,
 * version, template text, and template number and index. It extends the person bean and inherits
 * all of its fields and getters.
 */
package com.zk.pers.bean;

public class PersBiotemplateQueryBean extends PersPersonBean {
	private Short validType; 
	private Short bioType;
	private String version;
	private String template;
	private Short templateNo;
	private Short templateNoIndex;

	public PersBiotemplateQueryBean() {
		
	}
	
	/**
	 * Assigns the inherited pin, name and lastName fields directly rather than through their
	 * setters, so none of these values reaches the inherited paramMap. Every other inherited field
	 * keeps its initial value.
	 */
	public PersBiotemplateQueryBean(String pin, String name, String lastName
			, Short validType, Short bioType, String version, String template, Short templateNo, Short templateNoIndex) {
		this.pin = pin;
		this.name = name;
		this.lastName = lastName;
		this.validType = validType;
		this.bioType = bioType;
		this.version = version;
		this.template = template;
		this.templateNo = templateNo;
		this.templateNoIndex = templateNoIndex;
	}

	public Short getValidType() {
		return validType;
	}

	public void setValidType(Short validType) {
		this.validType = validType;
	}

	public Short getBioType() {
		return bioType;
	}

	public void setBioType(Short bioType) {
		this.bioType = bioType;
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
}
