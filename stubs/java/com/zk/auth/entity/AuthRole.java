// Stand-in for the platform's role entity (auth_role), only the members the pers module calls.
package com.zk.auth.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthRole implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String name;
	private List<AuthRolePermission> authRolePermissionList = new ArrayList<AuthRolePermission>();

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

	public List<AuthRolePermission> getAuthRolePermissionList() {
		return authRolePermissionList;
	}

	public void setAuthRolePermissionList(List<AuthRolePermission> authRolePermissionList) {
		this.authRolePermissionList = authRolePermissionList;
	}
}
