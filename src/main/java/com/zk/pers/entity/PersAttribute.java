/*
 * Describes one user-defined person attribute: its control type, label, raw option text, screen
 * position, the person type it applies to and a field index. The raw option string in attrValue is
 * turned on demand into an ordered index-to-option map by getOptionMap, and getFiledIndexStr
 * builds a placeholder label from the field index. PersPerson keeps a list of these beside a
 * PersAttributeExt that holds per-person values.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class PersAttribute implements Serializable{
	private static final long serialVersionUID = -3217512789518292837L;
	private Integer id;
	private String controlType;
	private String attrName;
	private String attrValue;
	private String sqlStr;
	private Integer positionX;
	private Integer positionY;
	private Short personType;
	private Integer filedIndex;
	private Boolean showTable;

	public  PersAttribute(){}

	
	/**
	 * Only this constructor sets showTable, to false; the no-argument one leaves it and id null.
	 * The int arguments are boxed, so the position and index fields are never null after this
	 * call.
	 */
	public  PersAttribute(String attrName,String controlType,String attrValue,
			String sqlStr,int positionX,int positionY,
			Short personType,int filedIndex){
		this.controlType=controlType;
		this.attrName=attrName;
		this.attrValue=attrValue;
		this.sqlStr=sqlStr;
		this.positionX=positionX;
		this.positionY=positionY;
		this.personType=personType;
		this.filedIndex=filedIndex;
		this.showTable=false;
	}


	
	
	/**
	 * LinkedHashMap keeps the options in split order, so iterating the map follows their position
	 * in attrValue.
	 */
	private Map<String,String> optionMap = new LinkedHashMap<String,String>();
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getControlType() {
		return controlType;
	}
	public void setControlType(String controlType) {
		this.controlType = controlType;
	}
	public String getAttrName() {
		return attrName;
	}
	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}
	public String getAttrValue() {
		return attrValue;
	}
	public void setAttrValue(String attrValue) {
		this.attrValue = attrValue;
	}
	public String getSqlStr() {
		return sqlStr;
	}
	public void setSqlStr(String sqlStr) {
		this.sqlStr = sqlStr;
	}
	public Integer getPositionX() {
		return positionX;
	}
	public void setPositionX(Integer positionX) {
		this.positionX = positionX;
	}
	public Integer getPositionY() {
		return positionY;
	}
	public void setPositionY(Integer positionY) {
		this.positionY = positionY;
	}
	public Short getPersonType() {
		return personType;
	}
	public void setPersonType(Short personType) {
		this.personType = personType;
	}

	/**
	 * Fills the map only while it is empty and attrValue is non-null, then reuses it, so a later
	 * setAttrValue does not rebuild it. Example: "Red;Green;Blue" gives {"0"=Red, "1"=Green,
	 * "2"=Blue}; split drops trailing empties, so "A;B;" gives two entries, while "" gives one
	 * entry "0" mapped to an empty string.
	 */
	public Map<String, String> getOptionMap() {
		if(attrValue!=null&&optionMap.size()==0){
			String[] options = attrValue.split(";");
			for(int i=0;i<options.length;i++){
				optionMap.put(String.valueOf(i), options[i]);
			}
		}
		return optionMap;
	}

	/**
	 * A non-empty replacement map is returned as given; an empty one is filled in place on the
	 * next getOptionMap call.
	 */
	public void setOptionMap(Map<String, String> optionMap) {
		this.optionMap = optionMap;
	}
	
	public Integer getFiledIndex() {
		return filedIndex;
	}

	
	/**
	 * Appends the index to a fixed placeholder prefix, e.g. filedIndex 3 gives the prefix followed
	 * by 3; a null index appends the text null.
	 */
	public String getFiledIndexStr() {
		return "${pers_leftMenu_definitionAttributes}"+filedIndex;
	}
	
	public void setFiledIndex(Integer filedIndex) {
		this.filedIndex = filedIndex;
	}

	public Boolean getShowTable() {
		return showTable;
	}


	public void setShowTable(Boolean showTable) {
		this.showTable = showTable;
	}

	
}
