/*
 * A serializable record of a person who has left. It copies the pin, names, department id, name
 * and code, hire date and attendance settings as plain values, together with a leave type code.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 离职人员: the id is the former person's id.
 */
public class PersLeavePerson implements Serializable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String pin; 	// 人员编号
	private String name;
	private String lastName;
	/**
	 * Id of the former department, kept as a plain value.
	 */
	private Integer deptId;
	/**
	 * The department name and code are copied next to the id, so the record still reads the same
	 * if that department is later renamed or removed.
	 */
	private String deptName;
	private String deptCode;
	private Date hireDate; 	// 入职时间
	/**
	 * Kept as a plain id like deptId, not as a link to a group entity.
	 */
	private Integer attGroupId; 	// 考勤分组
	/**
	 * A Boolean wrapper, so null means unset, which is distinct from false. Unboxing it in a
	 * condition throws NullPointerException when it is null.
	 */
	private Boolean isAttendance; 	// 是否考勤
	private Integer leaveType; 	// 离职类型, a code of the leaveType dictionary

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Integer getDeptId() {
		return deptId;
	}

	public void setDeptId(Integer deptId) {
		this.deptId = deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getDeptCode() {
		return deptCode;
	}

	public void setDeptCode(String deptCode) {
		this.deptCode = deptCode;
	}

	public Date getHireDate() {
		return hireDate;
	}

	public void setHireDate(Date hireDate) {
		this.hireDate = hireDate;
	}

	public Integer getAttGroupId() {
		return attGroupId;
	}

	public void setAttGroupId(Integer attGroupId) {
		this.attGroupId = attGroupId;
	}

	public Boolean getIsAttendance() {
		return isAttendance;
	}

	public void setIsAttendance(Boolean isAttendance) {
		this.isAttendance = isAttendance;
	}

	public Integer getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(Integer leaveType) {
		this.leaveType = leaveType;
	}
}
