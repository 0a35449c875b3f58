/*
 * Holds one person row for queries. It adds a Date-typed birthday, creation and change times, and
 * the department name to the inherited person fields. Its only constructor sets fields directly
 * rather than through the setters, so paramMap stays empty.
 */
package com.zk.pers.bean;

import java.util.Date;

public class PersPersonQueryBean extends PersPersonBean {
	/**
	 * Separate from the inherited birthdayStr; setting this Date changes neither that string nor
	 * paramMap.
	 */
	private Date  birthday; 
	private Date  createTime; 
	private Date  changeTime;
	private String deptName;

	public PersPersonQueryBean(String pin, String name, String lastName,
			String deptCode, String deptName, String gender, String personPwd,
			String mobilePhone, Date createTime, String email,
			Date birthday, Date changeTime) {
		this.pin = pin;
		this.name = name;
		this.lastName = lastName;
		this.deptCode = deptCode;
		this.deptName = deptName;
		this.gender = gender;
		this.personPwd = personPwd;
		this.mobilePhone = mobilePhone;
		this.createTime = createTime;
		this.email = email;
		this.birthday = birthday;
		this.changeTime = changeTime;
	}
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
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
	public String getDeptName() {
		return deptName;
	}
	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
}
