/*
 * A serializable record of a card print template. It holds a name and code to find the template
 * by, the path of the XML file that holds the layout, and the time and operator of its creation
 * and of its last change.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 卡片打印模板: the layout itself is the XML file at xmlPath.
 */
public class PersCardPrintTemplate implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name; 	// 模板名称
	private String code; 	// 模板编号
	/**
	 * Only the path is stored here, not the layout, so moving or renaming the file means updating
	 * this value as well.
	 */
	private String xmlPath; 	// 模板文件路径
	/**
	 * Creation and change are kept in separate fields, so the first save and the latest edit can
	 * both be recorded.
	 */
	private Date createTime;
	private Date changeTime;
	private String createOperator;
	private String changeOperator;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(Date changeTime) {
		this.changeTime = changeTime;
	}

	public String getCreateOperator() {
		return createOperator;
	}

	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}

	public String getChangeOperator() {
		return changeOperator;
	}

	public void setChangeOperator(String changeOperator) {
		this.changeOperator = changeOperator;
	}
}
