package com.zk.pers.bean;

/**
 * One row of a department import: the department and its parent, by code and name.
 */
public class PersDepartmentBean {
	/**
	 * The parent comes as code and name, not as a reference, so the import has to find that
	 * department itself.
	 */
	private String code; 	// 部门编号
	private String name; 	// 部门名称
	private String parentCode; 	// 上级部门编号
	private String parentName; 	// 上级部门名称

	public PersDepartmentBean() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
