/*
 * Describes one import column rule: the property name, the cell row and column, and the primary
 * key, unique, may-be-empty, regex and split settings. A rule is filled either from the attributes
 * of an XML element or by parsing a column header such as "(pin,true)". Only the header-parsing
 * constructor checks its input; the other constructors and the setters store values as given.
 */
package com.zk.pers.bean;

import com.zk.common.util.PageUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Bound to the XML element named "filed"; each getter marked with XmlAttribute maps one attribute
 * of that element.
 */
@XmlRootElement(name = "filed")
public final class PersAttributeRuleBean {
	private String name;
	private int rowIndex;
	private int colIndex;
	//第一个键
	private boolean primaryKey = false;
	//唯一键
	private boolean uniqueKey = false;
	//能否为空
	private boolean empty = true;
	//正则验证
	private String regex;
	//分割
	private String split;
	
	public PersAttributeRuleBean() {
		
	}
	public PersAttributeRuleBean(String name) {
		this.name=name;
	}
	public PersAttributeRuleBean(String name,boolean primaryKey,boolean uniqueKey,boolean empty,int colIndex) {
		this.name=name;
		this.primaryKey=primaryKey;
		this.uniqueKey=uniqueKey;
		this.empty=empty;
		this.colIndex=colIndex;
	}

	/**
	 * Reads the first parenthesised group in the header. For example, "Pin(pin,true,false,false)"
	 * gives name "pin", primaryKey true, uniqueKey false and empty false. Missing trailing flags
	 * keep their field defaults, and any flag other than a case-insensitive "true" becomes false.
	 */
	public PersAttributeRuleBean(String colName, int rowIndex, int colIndex) throws Exception {
		// The name must start with letters and may have one dotted part, such as "person.pin";
		// each flag may hold only letters or digits.
		Pattern pattern = Pattern.compile("\\(([a-zA-Z]+(\\.[0-9a-zA-Z]+)?(,[0-9a-zA-Z]+)*?)\\)");
		Matcher matcher = pattern.matcher(colName);
		if(matcher.find()) {
			String column = matcher.group(1);
			String[] colArray = column.split(",");
			this.name = colArray[0];
			if(colArray.length>1)
				this.primaryKey = Boolean.valueOf(colArray[1]);
			if(colArray.length>2)
				this.uniqueKey = Boolean.valueOf(colArray[2]);
			if(colArray.length>3)
				this.empty = Boolean.valueOf(colArray[3]);
			this.rowIndex = rowIndex;
			this.colIndex = colIndex;
		} else {
			// A header with no matching group fails with the localised comment-format message.
			throw new Exception(PageUtil.i18n("${pers_import_commentFormat}"));
		}
	}
	
	@XmlAttribute(name="name")
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	public int getColIndex() {
		return colIndex;
	}
	public void setColIndex(int colIndex) {
		this.colIndex = colIndex;
	}
	@XmlAttribute(name="primaryKey")
	public boolean getPrimaryKey() {
		return primaryKey;
	}
	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}
	@XmlAttribute(name="uniqueKey")
	public boolean getUniqueKey() {
		return uniqueKey;
	}
	public void setUniqueKey(boolean uniqueKey) {
		this.uniqueKey = uniqueKey;
	}
	@XmlAttribute(name="empty")
	public boolean getEmpty() {
		return empty;
	}
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
	@XmlAttribute(name="regex")
	public String getRegex() {
		return regex;
	}
	public void setRegex(String regex) {
		this.regex = regex;
	}
	
	@XmlAttribute(name="split")
	public String getSplit() {
		return split;
	}
	public void setSplit(String split) {
		this.split = split;
	}
}
