package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 人员改变
 */
public class PersPersonChange implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * One entry in a person's department change history.
	 */
	private Integer id;
	private PersPerson person; 	// 人员
	/**
	 * Time the change took effect, stored as a SQL timestamp.
	 */
	private Timestamp changeDate; 	// 变更时间
	/**
	 * Department involved in this change, a reference to the department entity; PersDepartment
	 * also lists these entries through its personChangeList.
	 */
	private PersDepartment dept; 	// 部门
	/**
	 * Free text explaining the change; nothing here requires it to be set.
	 */
	private String changeReason; 	// 变更原因

	/**
	 * 获取id
	 * @return id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * 设置id
	 * @param id id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * 获取人员
	 * @return 人员
	 */
	public PersPerson getPerson() {
		return person;
	}

	/**
	 * 设置人员
	 * @param person 人员
	 */
	public void setPerson(PersPerson person) {
		this.person = person;
	}

	/**
	 * 获取变更时间
	 * @return 变更时间
	 */
	public Timestamp getChangeDate() {
		return changeDate;
	}

	/**
	 * 设置变更时间
	 * @param changeDate 变更时间
	 */
	public void setChangeDate(Timestamp changeDate) {
		this.changeDate = changeDate;
	}

	/**
	 * 获取部门
	 * @return 部门
	 */
	public PersDepartment getDept() {
		return dept;
	}

	/**
	 * 设置部门
	 * @param dept 部门
	 */
	public void setDept(PersDepartment dept) {
		this.dept = dept;
	}

	/**
	 * 获取变更原因
	 * @return 变更原因
	 */
	public String getChangeReason() {
		return changeReason;
	}

	/**
	 * 设置变更原因
	 * @param changeReason 变更原因
	 */
	public void setChangeReason(String changeReason) {
		this.changeReason = changeReason;
	}

}
