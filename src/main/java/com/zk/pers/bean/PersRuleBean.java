/*
 * Holds one JAXB-bound rule. Its name comes from the name attribute and its field rules come from
 * the repeated child elements, in document order. The list starts empty rather than null.
 */
package com.zk.pers.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A named rule of modifyConf/exportRule-pers.xml: the field rules of one import/export template.
 */
@XmlRootElement(name = "rule")
public class PersRuleBean {
	private String name;
	private List<PersAttributeRuleBean> fields = new ArrayList<PersAttributeRuleBean>();

	public PersRuleBean() {
	}

	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The element name is spelled filed, so the XML must use that exact spelling for entries to
	 * bind.
	 */
	@XmlElement(name = "filed")
	public List<PersAttributeRuleBean> getFields() {
		return fields;
	}

	public void setFields(List<PersAttributeRuleBean> fields) {
		this.fields = fields;
	}
}
