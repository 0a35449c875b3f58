package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Basic columns of a department; PersDepartment adds the tree and the collections.
 */
public class PersDepartmentBase implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Protected, so PersDepartment reads and sets these fields directly.
	 */
	protected Integer id;
	protected String code; 	// 部门编号
	protected String name; 	// 部门名称
	protected Integer sortNo; 	// 排序
	/**
	 * 0 normal, 1 deleted, 2 hidden; a new department is normal.
	 */
	protected Short status = 0;
	protected String createOperator;
	protected Timestamp createTime;
	protected Date updateTime;

	public PersDepartmentBase() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public Integer getSortNo() {
		return sortNo;
	}

	public void setSortNo(Integer sortNo) {
		this.sortNo = sortNo;
	}

	public Short getStatus() {
		return status;
	}

	public void setStatus(Short status) {
		this.status = status;
	}

	public String getCreateOperator() {
		return createOperator;
	}

	public void setCreateOperator(String createOperator) {
		this.createOperator = createOperator;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	/**
	 * Departments loaded by different queries are equal when their ids are equal
	 * (callers use List.contains); without ids only the same object is equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof rather than getClass(), so a PersDepartment equals a PersDepartmentBase with
		// the same id.
		if (!(obj instanceof PersDepartmentBase)) {
			return false;
		}
		Integer otherId = ((PersDepartmentBase) obj).getId();
		return getId() != null && otherId != null && getId().equals(otherId);
	}

	@Override
	public int hashCode() {
		// The hash changes when save assigns an id, so a department put in a HashSet before saving
		// is not found there afterwards.
		return getId() != null ? getId().hashCode() : super.hashCode();
	}
}
