package com.zk.pers.entity;

import com.zk.auth.entity.AuthUser;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 人员部门
 * 
 */
public class PersDepartment extends PersDepartmentBase implements Comparable<PersDepartment> {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Null for a top-level department.
	 */
	private PersDepartment parentDept; // 父部门
	
	private List<PersPerson> personList = new ArrayList<PersPerson>();
	private List<PersDepartment> childDeptList = new ArrayList<PersDepartment>();
	private Set<AuthUser> authUserSet = new HashSet<AuthUser>();
	private List<PersPersonChange> personChangeList = new ArrayList<PersPersonChange>();
	
	/**
	 * 默认构造函数.
	 */
	public PersDepartment() {
		super();
	}

	/**
	 * 带参数构造函数.
	 * 
	 * @param id 部门ID
	 */
	public PersDepartment(Integer id) {
		// Sets only the id, leaving creation fields and sortNo null; compareTo then treats this
		// department as having no sort number.
		this.id = id;
	}

	/**
	 * 带参数构造函数.
	 * 
	 * @param id   部门ID
	 * @param code 部门编号
	 * @param name 部门名称
	 */
	public PersDepartment(Integer id, String code, String name) {
		this.id = id;
		this.name = name;
		this.code = code;
		// Creator is fixed to "admin" and both timestamps are set to construction time.
		this.createOperator = "admin";
		this.createTime = new Timestamp(new Date().getTime());
		this.updateTime = new Date();
	}

	/**
	 * 带参数构造函数.
	 * 
	 * @param code 部门编号
	 * @param name 部门名称
	 */
	public PersDepartment(String code, String name) {
		this.name = name;
		this.code = code;
		this.createOperator = "admin";
		this.createTime = new Timestamp(new Date().getTime());
		this.updateTime = new Date();
	}

	/**
	 * 带参数构造函数.
	 * 
	 * @param code   部门编号
	 * @param name   部门名称
	 * @param sortNo 排序
	 */
	public PersDepartment(String code, String name, Integer sortNo) {
		this.name = name;
		this.code = code;
		this.createOperator = "admin";
		this.createTime = new Timestamp(new Date().getTime());
		this.sortNo = sortNo;
		this.updateTime = new Date();
	}

	/**
	 * 获取父部门
	 * 
	 * @return 父部门
	 */
	public PersDepartment getParentDept() {
		return parentDept;
	}

	/**
	 * 设置父部门
	 * 
	 * @param parentDept 父部门
	 */
	public void setParentDept(PersDepartment parentDept) {
		this.parentDept = parentDept;
	}

	/**
	 * 获取人员列表
	 * 
	 * @return 人员列表
	 */
	public List<PersPerson> getPersonList() {
		return personList;
	}

	/**
	 * 设置人员列表
	 * 
	 * @param personList 人员列表
	 */
	public void setPersonList(List<PersPerson> personList) {
		this.personList = personList;
	}

	/**
	 * 获取子部门
	 * 
	 * @return 子部门
	 */
	public List<PersDepartment> getChildDeptList() {
		return childDeptList;
	}

	/**
	 * 设置子部门
	 * 
	 * @param childDeptList 子部门
	 */
	public void setChildDeptList(List<PersDepartment> childDeptList) {
		this.childDeptList = childDeptList;
	}

	/**
	 * 获取授权列表
	 * 
	 * @return 授权列表
	 */
	public Set<AuthUser> getAuthUserSet() {
		return authUserSet;
	}

	/**
	 * 设置授权列表
	 * 
	 * @param authUserSet 授权列表
	 */
	public void setAuthUserSet(Set<AuthUser> authUserSet) {
		this.authUserSet = authUserSet;
	}

	
	public List<PersPersonChange> getPersonChangeList() {
		return personChangeList;
	}

	public void setPersonChangeList(List<PersPersonChange> personChangeList) {
		this.personChangeList = personChangeList;
	}

	/**
	 * 排序
	 * 
	 * @param o 部门
	 * @return int
	 */
	@Override
	public int compareTo(PersDepartment o) {
		// Orders by sortNo, then by id when sortNo is equal; departments with a sortNo come before
		// those without. When both sortNo values are set, id must be non-null on both sides or
		// unboxing throws.
		if (o.getSortNo() != null && this.sortNo != null) {// sortNo可能为null
			if (this.sortNo.intValue() > o.getSortNo().intValue()) {
				return 1;
			} else if (this.sortNo.intValue() < o.getSortNo().intValue()) {
				return -1;
			} else if (this.id.intValue() > o.getId().intValue()) {
				return 1;
			} else if (this.id.intValue() < o.getId().intValue()) {
				return -1;
			} else {
				return 0;
			}
		} else if (o.getSortNo() == null && this.sortNo == null) {// both sortno are null
			// Two departments without sortNo compare equal regardless of id, so a sort keeps their
			// original order.
			return 0;
		} else if (o.getSortNo() == null) {// o sortno is null,this sortno is not null
			return -1;
		} else {// this sortno is null, o sortno is not null
			return 1;
		}
	}

}
