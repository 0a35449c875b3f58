// Stand-in for the platform's user entity (auth_user), only the members the pers module calls.
package com.zk.auth.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import com.zk.pers.entity.PersDepartment;

public class AuthUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String username;
	private String name;
	private Boolean isSuperuser;
	private Boolean isActive;
	/**
	 * Departments the user may manage (join table auth_user_dept).
	 */
	private Set<PersDepartment> deptSet = new HashSet<PersDepartment>();

	public AuthUser() {
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getIsSuperuser() {
		return isSuperuser;
	}

	public void setIsSuperuser(Boolean isSuperuser) {
		this.isSuperuser = isSuperuser;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Set<PersDepartment> getDeptSet() {
		return deptSet;
	}

	public void setDeptSet(Set<PersDepartment> deptSet) {
		this.deptSet = deptSet;
	}

	/**
	 * Comma-separated ids of the managed departments, or null when there are none.
	 */
	public String deptIds() {
		if (deptSet == null || deptSet.isEmpty()) {
			return null;
		}
		StringBuilder ids = new StringBuilder();
		for (PersDepartment dept : deptSet) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(dept.getId());
		}
		return ids.toString();
	}
}
