// Stand-in for the platform's role permission (auth_role_permission): one Shiro permission string of a role.
package com.zk.auth.entity;

import java.io.Serializable;

public class AuthRolePermission implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String actions;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getActions() {
		return actions;
	}

	public void setActions(String actions) {
		this.actions = actions;
	}
}
